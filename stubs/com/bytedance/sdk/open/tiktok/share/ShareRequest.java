// Stand-in for the TikTok open SDK's share request (the SDK is not served).
package com.bytedance.sdk.open.tiktok.share;

import com.bytedance.sdk.open.tiktok.common.model.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class ShareRequest extends BaseReq {
    public enum MediaType { IMAGE, VIDEO }

    public List<String> hashtags;
    public MediaType mediaType;
    public ArrayList<String> mediaPaths;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getType() {
        return 3;
    }

    public static class Builder {
        private final ShareRequest request = new ShareRequest();

        public Builder hashtags(List<String> hashtags) {
            request.hashtags = hashtags;
            return this;
        }

        public Builder mediaType(MediaType mediaType) {
            request.mediaType = mediaType;
            return this;
        }

        public Builder mediaPaths(ArrayList<String> mediaPaths) {
            request.mediaPaths = mediaPaths;
            return this;
        }

        public ShareRequest build() {
            return request;
        }
    }
}

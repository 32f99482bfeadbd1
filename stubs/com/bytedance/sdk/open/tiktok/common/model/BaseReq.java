// Stand-in for the TikTok open SDK's request base (the SDK is not served).
package com.bytedance.sdk.open.tiktok.common.model;

public abstract class BaseReq {
    public abstract int getType();
}

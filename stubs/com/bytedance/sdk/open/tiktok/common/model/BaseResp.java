// Stand-in for the TikTok open SDK's answer base (the SDK is not served): 0 success, -2 cancelled.
package com.bytedance.sdk.open.tiktok.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();
}

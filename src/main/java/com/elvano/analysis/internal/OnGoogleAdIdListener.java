package com.elvano.analysis.internal;

/**
 * Google 广告 id 的结果，取不到时为 ""
 */
public interface OnGoogleAdIdListener {
    void onResult(String result);
}

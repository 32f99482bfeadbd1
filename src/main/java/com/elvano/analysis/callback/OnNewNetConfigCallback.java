package com.elvano.analysis.callback;

/**
 * 网络配置采集完成，带回 ping 信息
 */
public interface OnNewNetConfigCallback {
    void onResult(String result);
}

package com.elvano.analysis.callback;

/**
 * 网络配置采集完成，结果留在 DeviceInfo 中
 */
public interface OnNetConfigCallback {
    void onResult();
}

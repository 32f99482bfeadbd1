package com.elvano.openid.base;

/**
 * 类描述：设备 ID 模块异步返回 ID 的回调
 */
public interface OnOpenIdCallback {
    void onResult(String id);
}

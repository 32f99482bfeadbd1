package com.elvano.openid.base;

/**
 * 类描述：按类名加载的设备 ID 模块（OAID、游族 ID）的共同类型，Tools.classLoading 转成此类型
 */
public interface OpenIdBaseSDK {
}

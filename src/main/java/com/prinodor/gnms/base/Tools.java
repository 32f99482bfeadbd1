package com.prinodor.gnms.base;

import android.content.Context;

/**
 * 类描述：gnms 的设备工具，沿用分析 SDK 的 Tools（getDns、getNetworkType 等），
 * 另加接收 gnms DeviceInfo.DbmCallback 的信号重载
 */
public class Tools extends com.elvano.analysis.internal.Tools {

    public static void getNetSignal(Context context, DeviceInfo.DbmCallback callback) {
        callback.onNetDbm(signal(context, false));
    }

    public static void getNetworkDbm(Context context, DeviceInfo.DbmCallback callback) {
        callback.onNetDbm(signal(context, true));
    }
}

/*
 * Passes through to Tools.getANDROID_ID so the ID code reads the Android ID in one place.
 */
package com.elvano.analysis.yzid;

import android.content.Context;

import com.elvano.analysis.internal.Tools;

/**
 * 类描述：游族 ID 用到的设备信息
 */
public class YZIDUtils {

    public static String getANDROID_ID(Context context) {
        return Tools.getANDROID_ID(context);
    }
}

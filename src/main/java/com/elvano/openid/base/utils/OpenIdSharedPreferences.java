/*
 * Static pass-through: reads and writes of string values, addressed by preferences file name and
 * key, go unchanged to the analysis SDK's Tools.
 */
package com.elvano.openid.base.utils;

import android.content.Context;

import com.elvano.analysis.internal.Tools;

/**
 * 类描述：设备 ID 的本地存储（按 SharedPreferences 文件名和键读写），交给分析 SDK 的 Tools
 */
public class OpenIdSharedPreferences {

    /** 未保存时为 "" */
    public static String getSaveString(Context context, String spName, String key) {
        return Tools.getSaveString(context, spName, key);
    }

    /**
     * Stores the value under key in the file spName, so that a later getSaveString with the same
     * file and key returns it.
     */
    public static void createSaveString(Context context, String spName, String key, String value) {
        Tools.createSaveString(context, spName, key, value);
    }
}

/*
 * Reads and writes strings in the yzid_sp_name store through Tools; YZIDFactory uses it to check
 * for and save elvano_id, and an empty stored string reads back as the given default.
 */
package com.elvano.analysis.yzid;

import android.content.Context;

import com.elvano.analysis.internal.Tools;

/**
 * 类描述：游族 ID 的本地存储（文件 yzid_sp_name）
 */
public class YZIDSharedPreferences {

    private static final String SP_NAME = "yzid_sp_name";

    /** 未保存或为空时返回 defValue */
    public static String getString(Context context, String key, String defValue) {
        String value = Tools.getSaveString(context, SP_NAME, key);
        return value.isEmpty() ? defValue : value;
    }

    public static void putString(Context context, String key, String value) {
        Tools.createSaveString(context, SP_NAME, key, value);
    }
}

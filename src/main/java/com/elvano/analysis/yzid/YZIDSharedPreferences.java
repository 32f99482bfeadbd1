package com.elvano.analysis.yzid;

import android.content.Context;

/**
 * 类描述：游族 ID 的本地存储（文件 yzid_sp_name）
 */
public class YZIDSharedPreferences {

    private static final String SP_NAME = "yzid_sp_name";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

package com.elvano.openid.base.utils;

import android.content.Context;

/**
 * 类描述：设备 ID 的本地存储（按 SharedPreferences 文件名和键读写）
 */
public class OpenIdSharedPreferences {

    /** 未保存时为 "" */
    public static String getSaveString(Context context, String spName, String key) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void createSaveString(Context context, String spName, String key, String value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

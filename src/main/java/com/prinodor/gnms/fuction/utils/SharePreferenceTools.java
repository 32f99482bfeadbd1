/*
 * Static helpers over SharedPreferences in private mode: most methods use the file "sp_task_data",
 * while the three-argument getString reads any named file.
 */
package com.prinodor.gnms.fuction.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceTools {

    /**
     * 获取 SharePreference 中的字符串
     */
    public static String getString(Context context, String key) {
        // A missing key returns "", so callers cannot tell an absent key from a stored empty
        // string.
        SharedPreferences sp = context.getSharedPreferences("sp_task_data", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * 保存字符串
     */
    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("sp_task_data", Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded.
        return sp.edit().putString(key, value).commit();
    }

    /**
     * 获取 sp 中存储的数据大小
     */
    public static int getSize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_task_data", Context.MODE_PRIVATE);
        // Counts every entry in the file, of any value type.
        return sp.getAll().size();
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_task_data", Context.MODE_PRIVATE);
        // apply removes all entries and writes in the background, reporting no result.
        sp.edit().clear().apply();
    }

    /**
     * 获取指定 SharePreference 文件中的字符串
     */
    public static String getString(Context context, String name, String key) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
}

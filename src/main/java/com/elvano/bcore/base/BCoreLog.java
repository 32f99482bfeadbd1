/*
 * Thin static wrappers over android.util.Log under the tag BCore, plus overloads that take a
 * custom tag; each converts the message with String.valueOf, so null logs as "null".
 */
package com.elvano.bcore.base;

import android.content.Context;
import android.util.Log;

/**
 * 类描述：bcore 日志，initClientLog 之前也可使用
 */
public class BCoreLog {

    private static final String TAG = "BCore";

    public static void initClientLog(Context context) {
        // Only logs the package name, or "" for a null context; no state is kept, so the other
        // methods do not depend on this call.
        Log.d(TAG, "client log init: " + (context == null ? "" : context.getPackageName()));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}

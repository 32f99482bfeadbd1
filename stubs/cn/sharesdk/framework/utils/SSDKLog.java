// Stand-in for ShareSDK's log (the SDK is not served): writes to the Android log.
package cn.sharesdk.framework.utils;

import android.util.Log;

public class SSDKLog {
    private static final SSDKLog INSTANCE = new SSDKLog();

    public static SSDKLog getInstance() {
        return INSTANCE;
    }

    public static SSDKLog b() {
        return getInstance();
    }

    public void d(Object msg, Object... more) {
        Log.d("ShareSDK", text(msg, more), msg instanceof Throwable ? (Throwable) msg : null);
    }

    public void w(Object msg, Object... more) {
        Log.w("ShareSDK", text(msg, more), msg instanceof Throwable ? (Throwable) msg : null);
    }

    private static String text(Object msg, Object[] more) {
        StringBuilder s = new StringBuilder(msg instanceof Throwable ? "" : String.valueOf(msg));
        for (Object o : more) s.append(' ').append(o);
        return s.toString();
    }
}

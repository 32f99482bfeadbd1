/*
 * Wraps android.util.Log behind two static switches: v and d print only when allowDebug is set,
 * and i, e and w only when allowLog is set. Every tag is prefixed with "gnms: ". Both switches
 * start off and can be turned on by initAdLog, which reads a control value from another app's
 * content provider.
 */
package com.prinodor.gnms.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/***
 * SDK Log
 *
 */
public class GNMSLog {
    public static boolean allowDebug = false;
    public static boolean allowLog = false;
    private static String logTag = "gnms";

    public static void v(String tag, String msg) {
        if (allowDebug) {
            // A null message is replaced by a placeholder, so Log never receives null.
            msg = msg != null ? msg : "msg is empty";
            Log.v(logTag + ": " + tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (allowDebug) {
            msg = msg != null ? msg : "msg is empty";
            Log.d(logTag + ": " + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (allowLog) {
            msg = msg != null ? msg : "msg is empty";
            Log.i(logTag + ": " + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (allowLog) {
            msg = msg != null ? msg : "msg is empty";
            Log.e(logTag + ": " + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (allowLog) {
            msg = msg != null ? msg : "msg is empty";
            Log.w(logTag + ": " + tag, msg);
        }
    }

    /**
     * Reads only the first row. If its bcore_log column contains "all", both switches are turned
     * on. Nothing here turns them off again, so a later call that finds other data leaves logging
     * enabled.
     */
    public static void initAdLog(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(Uri.parse("content://com.elvano.bcore.control/info/1"), null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    String value = null;
                    if (cursor.moveToNext()) {
                        value = cursor.getString(cursor.getColumnIndex("bcore_log"));
                    }
                    Log.i("gnms initAdLog", "ad logcontrol info: "+value );
                    if(!TextUtils.isEmpty(value)&&value.contains("all")){
                        Log.i("gnms initAdLog", "打开调试日志");
                        allowLog = true;
                        allowDebug =true;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from the query or the cursor is logged straight to Log and leaves the
            // switches unchanged; the finally block closes the cursor either way.
            Log.w("gnms 读取外部控制数据", "init client log Exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}

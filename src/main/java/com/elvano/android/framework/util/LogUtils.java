/*
 * Writes debug messages under the tag framework; a null message prints as "null".
 */
package com.elvano.android.framework.util;

import android.util.Log;

public class LogUtils {
    public static void d(String msg) {
        Log.d("framework", String.valueOf(msg));
    }
}

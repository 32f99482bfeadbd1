package com.elvano.bcore.utils;

import android.content.Context;

import com.mellerel.framework.constant.ManiUtils;

public class AppUtils {

    /** The text of an asset file. */
    public static String readFileToString(Context context, String fileName) {
        return ManiUtils.readFileToString(context, fileName);
    }
}

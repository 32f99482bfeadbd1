package com.elvano.bcore.utils;

import android.content.Context;
import android.os.Build;

import com.elvano.android.framework.json.JSONObject;
import com.mellerel.framework.constant.ManiUtils;

import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    /** The text of an asset file. */
    public static String readFileToString(Context context, String fileName) {
        return ManiUtils.readFileToString(context, fileName);
    }

    /** The device and system data collected for the game, as JSON. */
    public static String getCollectingData() {
        JSONObject data = new JSONObject();
        data.put("brand", Build.BRAND);
        data.put("model", Build.MODEL);
        data.put("manufacturer", Build.MANUFACTURER);
        data.put("os_version", Build.VERSION.RELEASE);
        data.put("sdk_int", Build.VERSION.SDK_INT);
        data.put("cpu_abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        data.put("language", Locale.getDefault().toLanguageTag());
        data.put("time_zone", TimeZone.getDefault().getID());
        return data.toJSONString();
    }
}

/*
 * Builds the device description that the collect requests send, and stores the device id returned
 * by the server as a fingerprint in the collect_sp_name preferences. Fields from Build, locale and
 * time zone are always present, while fields that need a Context are added only when one is given.
 * A null context makes reads return "" and writes do nothing.
 */
package com.elvano.bcore.module.collect.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.elvano.analysis.internal.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 类描述：采集上报用的设备信息，以及服务端下发的设备指纹（collect_sp_name / fingerprint_id）
 */
public class DeviceInfoUtil {

    private static final String SP_NAME = "collect_sp_name";
    private static final String KEY_FINGERPRINT_ID = "fingerprint_id";

    /**
     * 设备指纹，没有时为 ""
     */
    public static String getFingerprintId(Context context) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_FINGERPRINT_ID, "");
    }

    public static void setFingerprintId(Context context, String fingerprintId) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_FINGERPRINT_ID, fingerprintId).commit();
    }

    /**
     * 设备信息：系统、机型、屏幕、语言、时区、应用
     */
    public static JSONObject getDeviceInfo(Context context) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("brand", Build.BRAND);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("device", Build.DEVICE);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("sdk_int", Build.VERSION.SDK_INT);
        // The first supported ABI is the preferred one; an empty array gives "".
        info.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        info.put("language", Locale.getDefault().toString());
        info.put("time_zone", TimeZone.getDefault().getID());
        if (context != null) {
            info.put("android_id", Tools.getANDROID_ID(context));
            info.put("package_name", context.getPackageName());
            try {
                info.put("app_version", context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
                info.put("app_version", "");
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Pixel size as width x height in the current orientation, e.g. 1080x2340.
            info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            info.put("density", metrics.densityDpi);
        }
        return info;
    }
}

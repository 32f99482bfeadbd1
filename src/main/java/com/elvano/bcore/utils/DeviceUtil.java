/*
 * Supplies device identifiers: the Android ID, a persistent generated device id and the SIM IMSI.
 * The generated id is made once and stored in a private SharedPreferences file, then read back on
 * later calls.
 */
package com.elvano.bcore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.elvano.analysis.internal.Tools;
import com.elvano.bcore.base.BCoreLog;

import java.util.UUID;

/**
 * 类描述：设备标识
 */
public class DeviceUtil {

    private static final String SP_NAME = "bcore_device_sp_name";
    private static final String KEY_NEW_DEVICE_ID = "new_device_id";

    /**
     * @return Android ID，取不到时为 ""
     */
    public static String getDeviceId(Context context) {
        return Tools.getANDROID_ID(context);
    }

    /**
     * 生成一次后保存的设备 id：由 Android ID 与机型算出的 UUID，无 Android ID 时为随机 UUID
     */
    public static synchronized String getNewDeviceID(Context context) {
        // An empty stored value means no id has been generated yet.
        SharedPreferences spf = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = spf.getString(KEY_NEW_DEVICE_ID, "");
        if (id.isEmpty()) {
            String androidId = getDeviceId(context);
            // Without an Android ID a random UUID is used. Otherwise the value comes from
            // Tools.getDeviceCookie.
            id = androidId.isEmpty() ? UUID.randomUUID().toString() : Tools.getDeviceCookie(context);
            // apply() writes asynchronously. The method is synchronized, so two threads calling at
            // once cannot each store a different new id.
            spf.edit().putString(KEY_NEW_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * @return SIM 卡 IMSI，无卡或无权限时为 ""
     */
    public static String getIMSIValue(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId returns null without a SIM, and a missing permission lands in the
            // catch. Both cases yield "".
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            BCoreLog.w("getIMSIValue failed: " + e);
            return "";
        }
    }
}

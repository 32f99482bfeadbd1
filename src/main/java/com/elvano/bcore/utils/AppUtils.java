package com.elvano.bcore.utils;

import android.content.Context;

import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.module.collect.utils.DeviceInfoUtil;
import com.mellerel.framework.constant.ManiUtils;

import org.json.JSONException;

public class AppUtils {

    /** The text of an asset file. */
    public static String readFileToString(Context context, String fileName) {
        return ManiUtils.readFileToString(context, fileName);
    }

    /** The device and system data the collect module reports, as JSON. */
    public static String getCollectingData() {
        try {
            return DeviceInfoUtil.getDeviceInfo(BCoreModuleManager.getInstance().getActivity()).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}

/*
 * Loads the asset config file, returns its top-level entries as module configs, and copies the
 * extr values from the first sdk_list entry of the yz_sdk module into ConfigHandler as strings.
 */
package com.elvano.bcore.module.config;

import android.content.Context;

import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.utils.AppUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：读取 assets/bcore_module_config.json
 */
public class ConfigModule {

    public static final String CONFIG_FILE = "bcore_module_config.json";
    private static final String PLATFORM_KEY = "yz_sdk";

    private static final ConfigModule mInstance = new ConfigModule();

    public static ConfigModule getInstance() {
        return mInstance;
    }

    /** The module entries in file order; the yz_sdk entry's extr fills ConfigHandler. Null on failure. */
    public Map<String, JSONObject> initConfigFile(Context context) {
        try {
            JSONObject config = JsonUtils.parseObject(AppUtils.readFileToString(context, CONFIG_FILE));
            Map<String, JSONObject> modules = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : config.entrySet()) {
                // Each top-level value must be an object; any other type fails the cast, and the
                // whole load returns null without touching ConfigHandler.
                modules.put(entry.getKey(), (JSONObject) entry.getValue());
            }
            Map<String, String> extr = new HashMap<>();
            JSONObject platform = modules.get(PLATFORM_KEY);
            if (platform != null) {
                // Only the first sdk_list item is read; an empty list or a missing key throws and
                // ends the load.
                Object sdk = ((List<?>) platform.get("sdk_list")).get(0);
                JSONObject values = (JSONObject) ((JSONObject) sdk).get("extr");
                for (String key : values.keySet()) {
                    // getString turns numbers and nested values into text, e.g. 1001 becomes
                    // "1001".
                    extr.put(key, values.getString(key));
                }
            }
            // Runs even without a yz_sdk entry, clearing any settings from an earlier load.
            ConfigHandler.getInstance().setConfig(extr);
            return modules;
        } catch (Exception e) {
            BCoreLog.e("read " + CONFIG_FILE + " failed: " + e);
            return null;
        }
    }
}

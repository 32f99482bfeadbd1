/*
 * Holds the string settings that ConfigModule loads from the config file, with lookups falling
 * back to a default; opid and yz_game_id default to "".
 */
package com.elvano.bcore.module.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：yz_sdk 配置项（sdk_list[0].extr）
 */
public class ConfigHandler {

    private static final ConfigHandler mInstance = new ConfigHandler();

    private final Map<String, String> mConfig = new HashMap<>();

    public static ConfigHandler getInstance() {
        return mInstance;
    }

    void setConfig(Map<String, String> config) {
        // The whole map is replaced, so keys from an earlier load do not linger.
        mConfig.clear();
        mConfig.putAll(config);
    }

    public String getConfigInfo(String key, String defaultValue) {
        String value = mConfig.get(key);
        return value == null ? defaultValue : value;
    }

    public String getOpId() {
        return getConfigInfo("opid", "");
    }

    public String getGameId() {
        return getConfigInfo("yz_game_id", "");
    }
}

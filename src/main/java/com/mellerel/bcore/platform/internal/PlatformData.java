package com.mellerel.bcore.platform.internal;

import com.elvano.bcore.module.config.ConfigHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：platform 模块的数据
 */
public class PlatformData {

    private static final PlatformData mInstance = new PlatformData();

    public static PlatformData getInstance() {
        return mInstance;
    }

    /** The game's stats fields from the yz_sdk config: game_id and opid. */
    public Map<String, Object> getStatsData() {
        Map<String, Object> data = new HashMap<>();
        data.put("game_id", ConfigHandler.getInstance().getGameId());
        data.put("opid", ConfigHandler.getInstance().getOpId());
        return data;
    }
}

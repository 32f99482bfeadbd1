package com.mellerel.bcore.platform;

import com.elvano.bcore.module.config.ConfigHandler;

/**
 * 类描述：platform 模块的功能实现，callFunction 按函数名调到这里
 */
public class PlatformHandler {

    private static final PlatformHandler mInstance = new PlatformHandler();

    public static PlatformHandler getInstance() {
        return mInstance;
    }

    /** The login channel id (yz_sdk config key login_sdk_id); "" when none. */
    public String getLoginSdkId() {
        return ConfigHandler.getInstance().getConfigInfo("login_sdk_id", "");
    }
}

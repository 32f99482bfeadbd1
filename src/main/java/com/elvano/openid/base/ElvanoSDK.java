/*
 * Eagerly created singleton whose two methods pass straight to the YZIDManager singleton. initYZID
 * initialises it with a context and a foreign flag, and getElvanoId reads the ID for a context.
 */
package com.elvano.openid.base;

import android.content.Context;

import com.elvano.analysis.yzid.YZIDManager;

/**
 * 类描述：游族 ID 模块，OpenIdSDK 按类名加载，交给 YZIDManager
 */
public class ElvanoSDK implements OpenIdBaseSDK {

    private static final ElvanoSDK mInstance = new ElvanoSDK();

    public static ElvanoSDK getInstance() {
        return mInstance;
    }

    public void initYZID(Context context, Boolean foreign) {
        YZIDManager.getInstance().init(context, foreign);
    }

    public String getElvanoId(Context context) {
        return YZIDManager.getInstance().getYZID(context);
    }
}

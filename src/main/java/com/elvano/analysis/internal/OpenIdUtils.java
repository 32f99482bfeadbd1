/*
 * Singleton that starts device id collection through OpenIdSDK. init runs in a fixed order: it
 * initializes and reads the OAID, caches it only when non-empty, starts the asynchronous Google ad
 * id lookup for overseas builds, calls initShumeiId with the game id stored by an earlier
 * setGameId, and finally calls initElvanoId. Because the game id is read from preferences, one set
 * during this session only takes effect at the next init.
 */
package com.elvano.analysis.internal;

import android.content.Context;
import android.text.TextUtils;

import com.elvano.analysis.AnalysisLog;
import com.elvano.openid.base.OpenIdSDK;

/**
 * 类描述：设备 ID（OAID、Google 广告 id、数美 ID、游族 ID）的入口，交给 OpenIdSDK；用户授权后才调用 init
 */
public class OpenIdUtils {

    private static final String SP_NAME = "analysis_sp_name";

    private static final OpenIdUtils mInstance = new OpenIdUtils();

    public static OpenIdUtils getInstance() {
        return mInstance;
    }

    /**
     * 游戏 ID 用作数美的 app id，保存下来供下次启动时的 init 使用
     */
    public void setGameId(Context context, String gameId) {
        // A null game id is stored as "", which reads back the same as a key that was never set.
        Tools.createSaveString(context, SP_NAME, "game_id", gameId == null ? "" : gameId);
    }

    public void init(Context context, boolean isForeign) {
        if (context == null) {
            AnalysisLog.w("OpenIdUtils", "init context is null");
            return;
        }
        OpenIdSDK sdk = OpenIdSDK.getInstance();
        sdk.initOAID(context, isForeign);
        String oaid = sdk.getOaid(context, isForeign);
        if (!TextUtils.isEmpty(oaid)) {
            Tools.createSaveString(context, SP_NAME, "oaid", oaid);
        }
        if (isForeign) {
            // 海外的广告 id 是 Google 广告 id，读取后存入 analysis_sp_name/google_ad_id
            Tools.getGoogleAdId(context, new OnGoogleAdIdListener() {
                @Override
                public void onResult(String result) {
                }
            });
        }
        // Passes "" if setGameId has never been called.
        sdk.initShumeiId(context, Tools.getSaveString(context, SP_NAME, "game_id"));
        sdk.initElvanoId(context, isForeign);
    }

    public String getElvanoId(Context context) {
        return OpenIdSDK.getInstance().getElvanoId(context);
    }

    public String getShumeiId(Context context) {
        return OpenIdSDK.getInstance().getShumeiId(context);
    }
}

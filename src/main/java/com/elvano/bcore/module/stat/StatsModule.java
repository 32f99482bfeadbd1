/*
 * Provides the stats module. callFunction initializes AnalysisSDK on first use, and also GNMSDK
 * when BCoreUrls reports a foreign setup, then passes the call to StatsExternal through
 * ClassUtils.invoke. isInit makes that initialization happen only once, and only after a non-null
 * context is supplied. StatsExternal and StatsInternal read the activity from this singleton.
 */
package com.elvano.bcore.module.stat;

import android.content.Context;
import android.text.TextUtils;

import com.prinodor.gnms.GNMSDK;
import com.prinodor.gnms.callback.OnHttpRequestCallback;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

/**
 * 数据统计模块
 */
public class StatsModule extends BCoreModule {
    /**
     * Set true only after a non-null context has been used, so a call made with a null context
     * lets a later call retry.
     */
    private boolean isInit = false;

    private StatsModule() {
    }

    private static class InstanceImpl {
        private static final StatsModule mInstance = new StatsModule();
    }

    public static StatsModule getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Appliction 调用
     */
    @Override
    public void appOnCreate(Context context) {
        BCoreLog.d("applicationOnCreate");
    }

    /**
     * 设置是否使用 http 上报
     */
    public void setHttpReport(Boolean isHttpReport) {
        // The game id comes from the yz_game_id config entry, or is empty if that entry is unset.
        String gameId = ConfigHandler.getInstance().getConfigInfo("yz_game_id", "");
        AnalysisSDK.getInstance().setHttpReport(isHttpReport, gameId);
    }

    @Override
    public Object callFunction(String funcName, Map<String, Object> map) {
        // Runs before every dispatch; after the first success initStats returns at once, and with
        // a null mActivity it only logs a warning.
        initStats(mActivity);
        return ClassUtils.invoke(StatsExternal.getInstance(), "stats", funcName, map);
    }

    /**
     * 初始化统计功能
     */
    public void initStats(Context context) {
        if (!isInit) {
            if (context == null) {
                BCoreLog.w("init stats module failed, context is null");
            } else {
                BCoreLog.d("init stats module start");
                AnalysisSDK.getInstance().init(context, BCoreUrls.getInstance().isForeign());
                BCoreLog.d("init stats module end");

                // 海外 初始化 gnms
                if (BCoreUrls.getInstance().isForeign()) {
                    String gameId = ConfigHandler.getInstance().getConfigInfo("yz_game_id", "");
                    String opId = ConfigHandler.getInstance().getOpId();
                    // GNMSDK is initialized only when both ids are non-empty. Otherwise it is
                    // skipped, yet isInit still becomes true, so it is not attempted again.
                    if (!TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(opId)) {
                        GNMSDK.getInstance().init(context, gameId, opId, true, new OnHttpRequestCallback<String>() {
                            @Override
                            public void onResult(String result, int code) {
                                BCoreLog.d("get task ：" + code);
                            }
                        });
                    }
                }
                isInit = true;
            }
        }
    }

    @Override
    public String getModuleName() {
        return "stats";
    }

    @Override
    public String getModuleVersion() {
        return "1.2.0";
    }

}

/*
 * Lazily creates one shared manager that sets up logging and has YZIDFactory initialise the ID
 * with a foreign flag. Its getters read the "elvano_id" preference, re-running init once when that
 * value is empty. The callback variants pass on the result they get right away.
 */
package com.elvano.analysis.yzid;

import android.content.Context;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.yzid.callback.OnYZIDCallback;

public class YZIDManager {
    private static final String VERSION = "1.0.2";
    /**
     * Kept from the last init or three-argument getYZID so that a re-init from getYZID reuses it.
     * It is false until one of those runs.
     */
    private boolean isForeign;

    public static YZIDManager instance = null;

    public static YZIDManager getInstance() {
        if (instance == null) {
            instance = new YZIDManager();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param mContext
     */
    public void init(Context mContext) {
        // Defaults to foreign mode.
        init(mContext, true);
    }

    /**
     * 初始化
     *
     * @param mContext
     */
    public void init(Context mContext, boolean isForeign) {
        this.isForeign = isForeign;
        AnalysisLog.initAdLog(mContext);
        YZIDFactory.getInstance().initYZID(mContext, isForeign);
        AnalysisLog.e("elvano_id", "elvano_id初始化，判断用户是否授权！");
    }

    /**
     * 获取YZID，本地没有时重新初始化后再读取
     *
     * @param mContext
     * @return
     */
    public String getYZID(Context mContext) {
        String elvano_id = YZIDSharedPreferences.getString(mContext, "elvano_id", "");
        // An empty value triggers one re-init and a second read. If the ID is still absent, the
        // empty string is returned.
        if (elvano_id.isEmpty()) {
            init(mContext, isForeign);
            elvano_id = YZIDSharedPreferences.getString(mContext, "elvano_id", "");
        }
        return elvano_id;
    }

    /**
     * 获取YZID 通过回调返回
     *
     * @param mContext
     * @param callback
     */
    public void getYZID(Context mContext, OnYZIDCallback callback) {
        String yzid = getYZID(mContext);
        if (callback != null) {
            callback.callback(yzid);
        }
    }

    /**
     * 获取YZID
     * @param mContext
     * @param isForeign
     * @param callback
     */
    public void getYZID(Context mContext, boolean isForeign, OnYZIDCallback callback) {
        // Stored before reading, so later re-inits also use this flag.
        this.isForeign = isForeign;
        String yzid = getYZID(mContext);
        if (callback != null) {
            callback.callback(yzid);
        }
    }

    /**
     * 从本地缓存获取YZID
     *
     * @param mContext
     * @return
     */
    public String getYZIDFromSp(Context mContext) {
        // Unlike getYZID, this never re-initialises and returns empty when nothing is stored.
        return YZIDSharedPreferences.getString(mContext, "elvano_id", "");
    }

    public String getVersion() {
        return VERSION;
    }
}

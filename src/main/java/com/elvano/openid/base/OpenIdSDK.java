/*
 * Collects three device identifiers: an OAID, an ID from the SmAntiFraud library, and an in-house
 * ID. The OAID and the in-house ID come from optional classes that Tools finds by name and calls
 * by reflection, so their getters return an empty string when a class or method is absent. The
 * SmAntiFraud ID arrives asynchronously and is cached in shared preferences, and getShumeiId only
 * reads that cache.
 */
package com.elvano.openid.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ishumei.smantifraud.SmAntiFraud;
import com.elvano.openid.base.utils.OpenIdSharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 获取设备ID（OAID、数美ID、游族ID）
 */

public class OpenIdSDK {
    public static OpenIdSDK getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Holder-class idiom: the JVM builds the single instance on first use of this nested class,
     * and class initialization makes that thread-safe.
     */
    private static class InstanceImpl {
        private static final OpenIdSDK mInstance = new OpenIdSDK();
    }

    private OpenIdSDK() {
    }

    //=============OAID获取===================
    public void initOAID(Context context, boolean foreign) {
        //国内版
        if (!foreign) {
            // Only the domestic path (foreign false) loads the OAID provider; with foreign true
            // the method does nothing.
            OpenIdBaseSDK oaidSdk = Tools.classLoading("com.elvano.analysis.ext.MSANewSdk");
            if (oaidSdk != null) {
                // A null callback makes invokeOaid look up initMSA(Context) instead of the
                // two-argument form.
                Tools.invokeOaid(oaidSdk, context, "initMSA", null);
            }
        }
    }

    public String getOaid(Context context, boolean foreign) {
        String oaid = "";
        //国内版
        if (!foreign) {
            // Any failure, including a missing class, leaves oaid empty, which is the same result
            // foreign callers always get.
            try {
                OpenIdBaseSDK openIdSdk = Tools.classLoading("com.elvano.analysis.ext.MSANewSdk");
                if (openIdSdk != null) {
                    Object result = Tools.invokeOaid(openIdSdk, context, "getOaid", null);
                    if (result == null)
                        result = "";

                    oaid = result.toString();
                }
            } catch (Throwable ignore) {
            }
        }

        return oaid;
    }

    //=============数美的ID获取===================

    public void initShumeiId(final Context context, String biz_id) {
        // Once an ID is stored, later calls return here without creating the library again; an
        // empty or missing value lets initialization go ahead.
        String savedId = OpenIdSharedPreferences.getSaveString(context, "elvano_device_id_sp_name", "shumei_id");
        if (!TextUtils.isEmpty(savedId)) {
            Log.d("analysis", "SM\u4e0d\u4e3a\u7a7a");
            return;
        }

        try {
            Log.d("analysis", "gameId = " + biz_id);

            // Probes by reflection for SmOption and its setOrganization method; the library is
            // configured and created only when both are found.
            boolean smAntiFraudPresent = Tools.hasRequestMethod();

            if (smAntiFraudPresent) {
                SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
                option.setOrganization("YOUR_SHUMEI_ORGANIZATION");

                //设置app id来区分不同的app
                option.setAppId(biz_id);

                // 设置数据采集区域，缺失的话SDK可以正常工作，但是会影响部分指标的效果。海外地区需要配置成对应的地区
                option.setArea("fjny");

                // 设置数美云查的地址
                option.setUrl("https://fp-na-it-acc.fengkongcloud.com/v3/profile/android");

                //id配置开关
                option.setConfUrl("https://fp-na-it-acc.fengkongcloud.com/v3/cloudconf");

                //采集规则
                Set<String> notCollect = new HashSet<>();
                notCollect.add("imei");
                notCollect.add("apps");
                notCollect.add("adid");

                option.setNotCollect(notCollect);


                // The ID is delivered later to the callback registered below, so this method
                // returns before anything is cached, and getShumeiId keeps returning "0" until
                // onSuccess stores a value.
                SmAntiFraud.create(context, option);
                //为了获取deviceId，这里通过异步获取的方法
                //注册回调函数，在onSuccess函数中保存获取到的deviceId
                SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                    @Override
                    public void onSuccess(String smid) {
                        // An empty smid is not stored, so the cache stays empty and the next
                        // initShumeiId call tries again.
                        if (!TextUtils.isEmpty(smid)) {
                            OpenIdSharedPreferences.createSaveString(context, "elvano_device_id_sp_name", "shumei_id", smid);
                        } else {
                            Log.i("analysis", "SM faild, Id is null");
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Errors are only logged and nothing is cached, so a later init call
                        // retries.
                        Log.i("analysis", "SM onError errorCode : " + errorCode);
                    }
                });
                Log.i("analysis", "SM init end");
            } else {
                Log.i("analysis", "SM init faild");
            }

        } catch (Exception e) {
            // Exceptions from configuring or creating the library are logged here and never reach
            // the caller.
            e.printStackTrace();
            Log.i("analysis", "SM init faild");
        }

    }

    public String getShumeiId(Context context) {
        // Callers always get a non-empty string: "0" is kept if reading throws, and a null or
        // empty read is replaced with "0" below.
        String shumeiId = "0";
        try {
            shumeiId = OpenIdSharedPreferences.getSaveString(context, "elvano_device_id_sp_name", "shumei_id");
        } catch (Throwable ignore) {
            Log.i("analysis", "getSM error: " + ignore.getMessage());
        }


        if (TextUtils.isEmpty(shumeiId))
            shumeiId = "0";

        return shumeiId;
    }

    //=================数美ID结束========================================

    //=====================游族自己的ID生成====================================
    public void initElvanoId(Context context, boolean foreign) {
        // Passing passForeign as true makes Tools look for initYZID(Context, Boolean).
        OpenIdBaseSDK elvano = Tools.classLoading("com.elvano.openid.base.ElvanoSDK");
        if (elvano != null) {
            // invokeElvanoId swallows every failure, so a missing initYZID method or an error
            // inside it passes silently.
            Tools.invokeElvanoId(elvano, context, foreign, true, "initYZID");
        }
    }

    public String getElvanoId(Context context) {
        try {
            OpenIdBaseSDK elvano = Tools.classLoading("com.elvano.openid.base.ElvanoSDK");
            if (elvano != null) {
                // With passForeign false, the lookup is getElvanoId(Context) and the foreign flag is
                // not passed on.
                Object result = Tools.invokeElvanoId(elvano, context, false, false, "getElvanoId");
                if (result != null) {
                    return result.toString();
                }
            }
        } catch (Throwable ignore) {
        }
        // Reached when the class is absent, the method is missing, the call fails or the call
        // returns null.
        return "";
    }
    //=====================游族自己的ID生成====================================

    public static final String HOST = "https://fp-na-it-acc.fengkongcloud.com";

}

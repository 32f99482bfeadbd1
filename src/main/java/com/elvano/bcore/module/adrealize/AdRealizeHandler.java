/*
 * Holds the ad module's configuration and a dynamically loaded AdRealizeTemplate, and forwards app
 * and activity lifecycle calls to it. attachBaseContext must run first: it takes the sdk_list
 * entry out of the config JSON, reads its jar_name, and asks ClassUtils for an AdRealizeTemplate
 * instance under that name. Until that succeeds mTemplate stays null, and every forwarding method
 * does nothing beyond logging. The stripped entry text, mAdInfo, is kept and handed again to the
 * template's attachBaseContext, appOnCreate and init. The mOpenAdRealize flag, set through
 * setAdRealize, stops the lifecycle forwarders early but does not gate showAdRealize.
 */
package com.elvano.bcore.module.adrealize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;
import com.elvano.bcore.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class AdRealizeHandler {

    /**
     * Text of the sdk_list entry with its outer brackets removed. It is null until a config is
     * parsed, and it keeps its previous value if a later parse throws before the assignment.
     */
    private String mAdInfo;

    /**
     * Loaded implementation, null before attachBaseContext or when ClassUtils returned nothing.
     * Each forwarder checks it before calling.
     */
    private AdRealizeTemplate mTemplate;

    /**
     * Defaults to on; when false, every lifecycle forwarder logs and returns before touching the
     * template.
     */
    private boolean mOpenAdRealize = true;

    /**
     * The holder class is only initialised on first access, so the JVM creates the single instance
     * lazily and once.
     */
    public static final AdRealizeHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final AdRealizeHandler mInstance = new AdRealizeHandler();
    }

    /**
     * Returns true only when a template instance was obtained. Parse errors are printed and
     * swallowed, so loading still goes ahead with whatever mAdInfo already held.
     */
    public boolean attachBaseContext(Application application, Context context, String config) {

        try {
            if (!TextUtils.isEmpty(config)) {
                JSONObject jsonObject = JsonUtils.parseObject(config);
                if (jsonObject != null) {
                    // strip the outer array brackets so the single sdk entry can be parsed as an object
                    String sdkList = jsonObject.getString("sdk_list");
                    // For example, "[{...}]" becomes "{...}]" after this cut and "{...}" after the
                    // next one. Text without brackets passes through unchanged.
                    if (sdkList.contains("[")) {
                        sdkList = sdkList.substring(sdkList.indexOf("[") + 1);
                    }
                    if (sdkList.contains("]")) {
                        sdkList = sdkList.substring(0, sdkList.lastIndexOf("]"));
                    }
                    mAdInfo = sdkList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when parsing failed; getJarName then yields an empty string rather than
        // throwing.
        String jarName = getJarName(mAdInfo);
        BCoreLog.v("AdRealize info: " + mAdInfo + ",jarName:" + jarName);

        boolean isSuccess = false;
        mTemplate = ClassUtils.getInstance(jarName, AdRealizeTemplate.class);
        if (mTemplate != null) {
            mTemplate.attachBaseContext(application, context, mAdInfo);
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Uses org.json rather than the framework JSON class. Any failure, such as text that is not an
     * object or a missing jar_name key, is printed and yields an empty string.
     */
    private String getJarName(String adInfo) {
        org.json.JSONObject jsonObject;
        String jar_name = "";
        try {
            jsonObject = new org.json.JSONObject(adInfo);
            BCoreLog.d("ChuanShanJiaImpljsonObject is " + jsonObject.toString());
            jar_name = jsonObject.getString("jar_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jar_name;
    }

    public void appOnCreate(Context context) {
        if (!mOpenAdRealize) {
            BCoreLog.d("appOnCreate: AdRealize module is close, finish");
            return;
        }
        BCoreLog.d("appOnCreate: AdRealize module is open, start");
        if (mTemplate != null) {
            mTemplate.appOnCreate(context, mAdInfo);
        }
    }

    /**
     * Only the activity and mAdInfo reach the template; the listener argument is not passed on.
     */
    public void init(Activity activity, OnModuleListener listener) {
        if (!mOpenAdRealize) {
            BCoreLog.d("init: AdRealize module is close, finish");
            return;
        }
        BCoreLog.d("init: AdRealize module is open, start");
        if (mTemplate != null) {
            mTemplate.init(activity, mAdInfo);
        }
    }

    public void onStart() {
        if (!mOpenAdRealize) {
            BCoreLog.d("onStart: AdRealize module is close, finish");
            return;
        }
        BCoreLog.d("onStart: AdRealize module is open, start");
        if (mTemplate != null) {
            mTemplate.onStart();
        }

    }

    public void onStop() {
        if (!mOpenAdRealize) {
            BCoreLog.d("onStop: AdRealize module is close, finish");
            return;
        }
        BCoreLog.d("onStop: AdRealize module is open, start");
        if (mTemplate != null) {
            mTemplate.onStop();
        }

    }

    public void onResume() {
        if (!mOpenAdRealize) {
            BCoreLog.d("onResume: AdRealize module is close, finish");
            return;
        }
        BCoreLog.d("onResume: AdRealize module is open, start");
        if (mTemplate != null) {
            mTemplate.onResume();
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mOpenAdRealize) {
            BCoreLog.d("onActivityResult: AdRealize module is close, finish");
            return;
        }
        BCoreLog.d("onActivityResult: AdRealize module is open, start");
        if (mTemplate != null) {
            mTemplate.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onPause() {
        if (!mOpenAdRealize) {
            BCoreLog.d("onPause: AdRealize module is close, finish");
            return;
        }
        BCoreLog.d("onPause: AdRealize module is open, start");
        if (mTemplate != null) {
            mTemplate.onPause();
        }

    }

    public void onNewIntent(Intent intent) {
        if (!mOpenAdRealize) {
            BCoreLog.d("onNewIntent: AdRealize module is close, finish");
            return;
        }
        BCoreLog.d("onNewIntent: AdRealize module is open, start");
        if (mTemplate != null) {
            mTemplate.onNewIntent(intent);
        }
    }

    public void onDestroy() {
        if (!mOpenAdRealize) {
            BCoreLog.d("onNewIntent: AdRealize module is close, finish");
            return;
        }
        BCoreLog.d("onNewIntent: AdRealize module is open, start");
        if (mTemplate != null) {
            mTemplate.onDestroy();
        }
    }

    /**
     * Copies the map with each value turned into a String by StringUtil.toString before handing it
     * to the template. Only a null map or a missing template stops the call; the open flag is not
     * consulted.
     */
    public void showAdRealize(Map<String, Object> params) {
        if (params == null) {
            BCoreLog.d("event: params is null, finish");
            return;
        }
        BCoreLog.d("action:start");
        if (mTemplate != null) {
            BCoreLog.d("action:start temp not null");
            Map<String, String> stringParams = new HashMap<>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                stringParams.put(entry.getKey(), StringUtil.toString(entry.getValue()));
            }
            BCoreLog.d("action:start map : " + stringParams.toString());
            mTemplate.showAdRealize(stringParams);
        } else {
            BCoreLog.d("action:start temp is null");
        }
    }

    /**
     * Affects only later calls. attachBaseContext never reads the flag, so the template is still
     * loaded while it is off.
     */
    public void setAdRealize(boolean open) {
        this.mOpenAdRealize = open;
    }
}

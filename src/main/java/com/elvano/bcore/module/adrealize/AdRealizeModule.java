/*
 * Exposes the ad feature as a BCoreModule singleton and passes every lifecycle call straight to
 * AdRealizeHandler, which owns the loaded template and its configuration. Loading happens in
 * attachBaseContext. If the handler reports failure, the module is marked forbidden under the key
 * "ad_realize" in BCoreModuleManager. Named function calls go through ClassUtils.invoke with the
 * handler as target, so nothing here holds state of its own.
 */
package com.elvano.bcore.module.adrealize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

public class AdRealizeModule extends BCoreModule {

    private static class InstanceImpl {
        private static final AdRealizeModule mInstance = new AdRealizeModule();
    }

    public static AdRealizeModule getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Private so that the holder's instance is the only one.
     */
    private AdRealizeModule() {

    }

    @Override
    public void attachBaseContext(Application application, Context context, String advertsInfo) {
        BCoreLog.d("attachBaseContext");
        // The config string is passed through unparsed; all parsing and class loading happen in
        // the handler.
        boolean isSuccess = AdRealizeHandler.getInstance().attachBaseContext(application, context, advertsInfo);
        if (!isSuccess) {
            BCoreLog.w("AdRealize module init failed");
            BCoreModuleManager.getInstance().setModuleForbid("ad_realize");
        }
    }

    /**
     * 广告展示接口
     *
     * @param params
     */
    public void showAdRealize(Map<String, Object> params) {
        BCoreLog.d("showAdRealize");
        AdRealizeHandler.getInstance().showAdRealize(params);
    }



    @Override
    public void appOnCreate(Context context) {
        BCoreLog.d("appOnCreate");
        AdRealizeHandler.getInstance().appOnCreate(context);
    }

    @Override
    public void init(Activity activity, Map<String, String> info, OnModuleListener listener) {
        // The base class receives the info map, while the handler receives only the activity and
        // listener.
        super.init(activity, info, listener);

        BCoreLog.d("init");
        AdRealizeHandler.getInstance().init(activity, listener);
    }

    @Override
    public Object callFunction(String funcName, Map<String, Object> params) {
        BCoreLog.d("callFunction");
        // Dispatch by name is delegated to ClassUtils.invoke, given the handler, the tag
        // "ad_realize", the function name and params; its return value is passed back as is.
        return ClassUtils.invoke(AdRealizeHandler.getInstance(), "ad_realize", funcName, params);
    }

    @Override
    public void onStart() {
        BCoreLog.d("onStart");
        AdRealizeHandler.getInstance().onStart();
    }

    @Override
    public void onStop() {
        BCoreLog.d("onStop");
        AdRealizeHandler.getInstance().onStop();
    }

    @Override
    public void onResume() {
        BCoreLog.d("onResume");
        AdRealizeHandler.getInstance().onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BCoreLog.d("onActivityResult");
        AdRealizeHandler.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        BCoreLog.d("onPause");
        AdRealizeHandler.getInstance().onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        BCoreLog.d("onNewIntent");
        AdRealizeHandler.getInstance().onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        BCoreLog.d("onDestroy");
        AdRealizeHandler.getInstance().onDestroy();
    }

    @Override
    public String getModuleName() {
        // Module identity reported to the framework, distinct from the "ad_realize" key used when
        // forbidding the module.
        return "advert";
    }


    @Override
    public String getModuleVersion() {
        return "1.0.1";
    }
}

package com.elvano.bcore.module.adrealize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvano.bcore.base.BCoreLog;

import java.util.Map;

/**
 * Base type for the ad SDK adapter that AdRealizeHandler loads by class name. Only a name and this
 * type are given to the loader, so subclasses need a no-argument constructor.
 */
public abstract class AdRealizeTemplate {


    public abstract void init(Activity activity, String adInfo);

    /**
     * Instantiates a new Ad realize template.
     */
    public AdRealizeTemplate() {

    }

    /**
     * Attach base context.
     *
     * @param application the application
     * @param context     the context
     * @param adSdkInfo   the ad sdk info
     */
    public void attachBaseContext(Application application, Context context, String adSdkInfo){
        // The default hooks only log. Override them when the SDK needs early setup.
        BCoreLog.d("attachBaseContext");
    }

    /**
     * App on create.
     *
     * @param context   the context
     * @param adSdkInfo the ad sdk info
     */
    public void appOnCreate(Context context, String adSdkInfo){
        // adSdkInfo is the sdk_list entry with its brackets stripped. init receives the same
        // string.
        BCoreLog.d("appOnCreate");
    }


    /**
     * On resume.
     */
    public abstract void onResume();

    /**
     * On activity result.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BCoreLog.d("onActivityResult");
    }

    /**
     * On pause.
     */
    public abstract void onPause();

    /**
     * On new intent.
     *
     * @param intent the intent
     */
    public void onNewIntent(Intent intent) {
        BCoreLog.d("onNewIntent");
    }

    /**
     * On destroy.
     */
    public abstract void onDestroy();

    /**
     * Show ad realize.
     *
     * @param params the params
     */
    public abstract void showAdRealize( Map<String, String> params);

    /**
     * On start.
     */
    public abstract void onStart();

    /**
     * On stop.
     */
    public abstract void onStop();
}

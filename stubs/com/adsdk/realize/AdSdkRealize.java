// Stand-in for the ad SDK adapter (the vendor's ad service is not served): logs each call and keeps it with what it was given.
package com.adsdk.realize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvano.bcore.module.adrealize.AdRealizeTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AdSdkRealize extends AdRealizeTemplate {

    /** Each call received, in order: the method name followed by the values it was given. */
    public static final List<Object[]> calls = new ArrayList<>();

    private static void record(Object... call) {
        Log.i("AdSdkRealize", Arrays.deepToString(call));
        synchronized (calls) {
            calls.add(call);
        }
    }

    @Override
    public void attachBaseContext(Application application, Context context, String adSdkInfo) {
        record("attachBaseContext", application, context, adSdkInfo);
    }

    @Override
    public void appOnCreate(Context context, String adSdkInfo) {
        record("appOnCreate", context, adSdkInfo);
    }

    @Override
    public void init(Activity activity, String adInfo) {
        record("init", activity, adInfo);
    }

    @Override
    public void showAdRealize(Map<String, String> params) {
        record("showAdRealize", params);
    }

    @Override
    public void onStart() {
        record("onStart");
    }

    @Override
    public void onResume() {
        record("onResume");
    }

    @Override
    public void onPause() {
        record("onPause");
    }

    @Override
    public void onStop() {
        record("onStop");
    }

    @Override
    public void onDestroy() {
        record("onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        record("onNewIntent", intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult", requestCode, resultCode, data);
    }
}

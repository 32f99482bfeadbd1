// Stand-in for the Tencent GCloud SDK (native, not served): records each call it gets.
package com.tencent.gcloud;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GCloud {

    public static final GCloud Instance = new GCloud();

    /** The names of the calls received, in order. */
    public final List<String> calls = new ArrayList<>();

    private void record(String call) {
        Log.i("GCloud", call);
        calls.add(call);
    }

    public boolean initialize(Activity activity) {
        record("initialize");
        return activity != null;
    }

    public void onNewIntent(Intent intent) {
        record("onNewIntent");
    }

    public void onPause() {
        record("onPause");
    }

    public void onResume() {
        record("onResume");
    }

    public void onDestroy() {
        record("onDestroy");
    }

    public void onRestart() {
        record("onRestart");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult");
    }
}

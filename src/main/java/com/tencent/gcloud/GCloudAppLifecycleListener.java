/*
 * Bridges a host activity's lifecycle callbacks to the GCloud singleton and optionally prompts for
 * runtime permissions when the activity is created. The two-argument onCreate requests phone-state
 * and storage permissions if the flag is enabled, then initializes GCloud with the activity.
 * Pause, resume, restart, destroy, new-intent and activity-result calls are forwarded to
 * GCloud.Instance. Permission answers come back through onRequestPermissionsResult, which only
 * logs them. The flag must be set before onCreate(activity, bundle) to have any effect.
 */
package com.tencent.gcloud;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycleListener {
    private static final int REQUEST_CODE_ASK_PERMISSION = 100;
    private static final String TAG = "LifecycleListener";
    /**
     * Read only by the two-argument onCreate; the default false means no permission prompt is
     * shown.
     */
    private boolean bEnableRequestPermission = false;

    public void setEnableRequestPermission(boolean enabled) {
        bEnableRequestPermission = enabled;
    }

    public void onCreate(android.os.Bundle bundle) {
        Log.i(TAG, "onCreate");
    }

    public void onCreate(android.app.Activity activity, android.os.Bundle bundle) {
        Log.i(TAG, "onCreate args 2");
        if (bEnableRequestPermission) {
            List<String> permissions = new ArrayList<String>();
            permissions.add("android.permission.READ_PHONE_STATE");
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
            // Request code 100 is the only code that onRequestPermissionsResult handles.
            RequestPermission(activity, permissions, REQUEST_CODE_ASK_PERMISSION);
        }

        // Runs right after the permission request without waiting for the user's answer, because
        // requestPermissions returns immediately and delivers results later.
        if(!GCloud.Instance.initialize(activity)){
            Log.e(TAG, "GCloud initialize failed");
        }
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    /**
     * Asks only for permissions not yet granted and skips null entries. For example, if
     * READ_PHONE_STATE is already granted, only READ_EXTERNAL_STORAGE is requested. A null
     * activity or list does nothing.
     */
    private void RequestPermission(final Activity activity, List<String> permissions, final int requestCode) {
        if (activity != null && permissions != null) {
            List<String> permissionList = new ArrayList<String>();
            for (int i = 0; i < permissions.size(); i++) {
                String permission = permissions.get(i);
                if (permission != null && ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            // Skips the system call when everything is already granted.
            if (permissionList.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), requestCode);
            }
        }
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");

        GCloud.Instance.onNewIntent(intent);
    }

    public void onPause() {
        GCloud.Instance.onPause();
    }

    public void onResume() {
        GCloud.Instance.onResume();
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        GCloud.Instance.onDestroy();
    }

    public void onRestart() {
        Log.i(TAG, "onRestart");

        GCloud.Instance.onRestart();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        GCloud.Instance.onActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSION: {
                if (permissions.length > 0 && grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        // A permission with no matching grant result is logged as denied. For
                        // example, two permissions with one result log the second as denied.
                        if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.i(TAG, "onRequestPermissionsResult: " + permissions[i] + " Granted!");
                        } else {
                            Log.i(TAG, "onRequestPermissionsResult: " + permissions[i] + " Denied!");
                        }
                    }
                } else {
                    // Both arrays come back empty when the permission dialog is dismissed without
                    // an answer.
                    Log.e(TAG, "onRequestPermissionsResult: permissions or grantResults is empty");
                }
            }
            break;
        }
    }
}

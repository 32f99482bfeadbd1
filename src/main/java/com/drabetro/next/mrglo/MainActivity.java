/*
 * Hosts the Unity player as the app's main activity and relays each Android lifecycle callback to
 * the GCloudAppLifecycle and MelleRel.lifecycle singletons, so both plugins see the same events
 * the activity does. A static initializer loads the gcloud native library before any instance
 * exists. onCreate initializes YzSDK and registers the GCloud observer by class name before
 * relaying onCreate itself. The permission path builds an empty list and hands it to a method with
 * no body. QuitUnity ends the whole task and then the process.
 */
package com.drabetro.next.mrglo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.mellerel.openapi.MelleRel;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.unity3d.player.UnityPlayerActivity;
import com.yz.unity.YzSDK;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {

    static {
        // Runs once when the class is initialized, so the native library is loaded before onCreate
        // or any plugin call needs it.
        loadPluginByReflection("gcloud");
    }

    /**
     * Request code handed to RequestPermission along with the permission list.
     */
    private final int PermissionRequestCode = 100;

    // Loads the native library through the GCloud plugin loader, falling back to System.loadLibrary
    public static void loadPluginByReflection(String libName) {
        try {
            // The loader is looked up by name; if the class or method is missing, or the invoke
            // throws, the catch retries with System.loadLibrary and the same name.
            Class<?> pluginUtilsClass = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method loadLibrary = pluginUtilsClass.getDeclaredMethod("loadLibrary", String.class);
            loadLibrary.invoke(pluginUtilsClass, libName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(libName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void GCloudSDKRequestDynamicPermissions() {
        // Left empty, so no permission is named before the call below.
        List<String> permissionList = new ArrayList<String>();

        RequestPermission(this, permissionList, PermissionRequestCode);
    }

    // Runtime permission requests are currently disabled
    private void RequestPermission(final Activity context, final List<String> permissionList, final int requestCode) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("mrglo", "onCreate begin");

        // YzSDK receives the activity only after super.onCreate has set up the Unity player, and
        // before any GCloud setup.
        YzSDK.init(this);

        // The listener is registered before GCloudAppLifecycle.onCreate is relayed, so it is in
        // place when that first event is dispatched.
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        GCloudSDKRequestDynamicPermissions();
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);

        Log.i("metal", "onCreate end");
    }

    @Override
    public void onStart() {
        Log.i("mrglo", "onStart begin");
        super.onStart();
        GCloudAppLifecycle.Instance.onStart();
        MelleRel.lifecycle.onStart();
        Log.i("metal", "onStart end");
    }

    @Override
    public void onResume() {
        // Each callback calls super first, then GCloud, then MelleRel; keep that order when adding
        // another SDK.
        super.onResume();
        GCloudAppLifecycle.Instance.onResume();
        MelleRel.lifecycle.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        GCloudAppLifecycle.Instance.onPause();
        MelleRel.lifecycle.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();
        MelleRel.lifecycle.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();
        MelleRel.lifecycle.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        GCloudAppLifecycle.Instance.onRestart();
        MelleRel.lifecycle.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GCloudAppLifecycle.Instance.onNewIntent(intent);
        MelleRel.lifecycle.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both plugins receive every result unfiltered, so each must ignore request codes it did
        // not issue.
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
        MelleRel.lifecycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MelleRel.lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle out){
        super.onSaveInstanceState(out);
        // Only MelleRel gets the saved state bundle.
        MelleRel.lifecycle.onSaveInstanceState(out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // GCloudAppLifecycle is not told of configuration changes; only MelleRel receives them.
        MelleRel.lifecycle.onConfigurationChanged(newConfig);
    }

    public void QuitUnity() {
        // finishAffinity closes this activity and every activity below it in the same task.
        finishAffinity();
        // Then ends the whole process, including the Unity runtime and the loaded native
        // libraries, with status 0.
        System.exit(0);
    }

}

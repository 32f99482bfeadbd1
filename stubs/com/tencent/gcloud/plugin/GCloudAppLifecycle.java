// Stand-in for GCloud's lifecycle dispatcher: creates observers by class name (once each) and
// forwards each lifecycle call by reflection to the observer's method of the same name and arguments.
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycle {

    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private final List<Object> observers = new ArrayList<>();

    public void addObserverByName(String className) {
        for (Object observer : observers) {
            if (observer.getClass().getName().equals(className)) {
                return; // registered already
            }
        }
        try {
            observers.add(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            Log.e("GCloudAppLifecycle", "observer not created: " + className, e);
        }
    }

    private void forward(String name, Class<?>[] types, Object... args) {
        for (Object observer : observers) {
            try {
                Method method = observer.getClass().getMethod(name, types);
                method.invoke(observer, args);
            } catch (NoSuchMethodException e) {
                // the observer does not take this call
            } catch (Exception e) {
                Log.e("GCloudAppLifecycle", name + " failed", e);
            }
        }
    }

    public void onCreate(Activity activity, Bundle bundle) {
        forward("onCreate", new Class<?>[]{Activity.class, Bundle.class}, activity, bundle);
    }

    public void onStart() {
        forward("onStart", new Class<?>[0]);
    }

    public void onResume() {
        forward("onResume", new Class<?>[0]);
    }

    public void onPause() {
        forward("onPause", new Class<?>[0]);
    }

    public void onStop() {
        forward("onStop", new Class<?>[0]);
    }

    public void onDestroy() {
        forward("onDestroy", new Class<?>[0]);
    }

    public void onRestart() {
        forward("onRestart", new Class<?>[0]);
    }

    public void onNewIntent(Intent intent) {
        forward("onNewIntent", new Class<?>[]{Intent.class}, intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        forward("onActivityResult", new Class<?>[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        forward("onRequestPermissionsResult", new Class<?>[]{int.class, String[].class, int[].class},
                requestCode, permissions, grantResults);
    }
}

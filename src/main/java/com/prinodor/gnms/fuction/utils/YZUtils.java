/*
 * Static helpers: a reused toast, reflection on generic type arguments and optional classes,
 * finding this app's launcher activity, time differences between recorded events, and an id read
 * once from preferences and cached.
 */
package com.prinodor.gnms.fuction.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.prinodor.gnms.base.GNMSLog;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class YZUtils {
    private static final String TAG = "http";
    /**
     * One toast is reused, so a new message replaces the text of the one showing; it keeps the
     * Context from the first call.
     */
    private static Toast mToast = null;
    /**
     * Cached by getSuMeiId; stays unset and is reread while the stored value is empty.
     */
    private static String shumei;
    //提供吐司
    public static void showToast(Context context, String txt, int time) {
        if (mToast == null) {
            mToast = Toast.makeText(context, txt, time);
        } else {
            mToast.setText(txt);
        }
        mToast.show();
    }

    /**
     * 获取泛型的实际类型
     */
    public static Class getGenericsType(Object o) {
        Class clazz = null;
        if (o.getClass().isInterface()) {
            Type[] types = o.getClass().getGenericInterfaces();
            Type[] params = ((ParameterizedType) types[0]).getActualTypeArguments();
            clazz = (Class) params[0];
        } else {
            // Takes the first type argument of the object's generic superclass, e.g. an anonymous
            // subclass of Foo<String> gives String.class; a non-parameterized superclass or a
            // non-Class argument throws ClassCastException.
            Type types = o.getClass().getGenericSuperclass();
            Type[] params = ((ParameterizedType) types).getActualTypeArguments();
            clazz = (Class) params[0];
        }
        return clazz;
    }

    /**
     * 获取启动页activity
     */
    public static Class<?> getLauncherActivity(Context ctx) {
        Class launcherClass = null;
        try {
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            // Lists launcher activities of all apps and returns the first belonging to this
            // package; on any error, or no match, null is returned.
            List activities = ctx.getPackageManager().queryIntentActivities(intent, 0);
            for (int i = 0; i < activities.size(); i++) {
                ResolveInfo resolveInfo = (ResolveInfo) activities.get(i);
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.equals(ctx.getPackageName())) {
                    launcherClass = Class.forName(resolveInfo.activityInfo.name);
                    return launcherClass;
                }
            }
        } catch (Exception e) {
            GNMSLog.d(TAG, "getLauncherActivity error ,e:" + e.getMessage());
        }
        return launcherClass;
    }

    /**
     * 获取两个事件之间的时间间隔
     */
    public static long getEventCostTime(Map<String, Long> timeMap, String startKey, String endKey) {
        long duration = 0L;
        // Both keys must exist, else 0; e.g. start 1000 and end 1500 give 500, and an end before
        // its start gives a negative value.
        if (timeMap.containsKey(startKey) && timeMap.containsKey(endKey)) {
            Long endTime = timeMap.get(endKey);
            Long startTime = timeMap.get(startKey);
            duration = endTime - startTime;
        }
        return duration;

    }

    /**
     * 获取数美id
     */
    public static String getSuMeiId(Context context){
        if (TextUtils.isEmpty(shumei)){
            shumei = SharePreferenceTools.getString(context, "elvano_device_id_sp_name", "shumei_id");
        }
        return shumei;
    }

    public static boolean hasRequestMethod(String classPath, String methodName, Class objectClass) {
        boolean result = false;
        try {
            Class<?> clazz = Class.forName(classPath);
            if (clazz != null) {
                if(TextUtils.isEmpty(methodName)){
                    result = true;
                }else{
                    // getMethod finds only a public method, inherited ones included, whose single
                    // parameter is exactly objectClass; an empty methodName needs only the class
                    // to load.
                    Method method = clazz.getMethod(methodName, objectClass);
                    if (method != null) {
                        result = true;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            Log.d("GNMS", "兼容检测"+classPath+"不存在，功能不启用");
        } catch (NoSuchMethodException e) {
            Log.d("GNMS", "兼容检测"+methodName+"不存在，功能不启用");
        }
        return result;
    }
}

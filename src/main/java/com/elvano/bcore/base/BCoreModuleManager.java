/*
 * Singleton that loads the modules named in the configuration and fans Application and Activity
 * lifecycle calls, function calls and inter-module events out to them. attachBaseContext must run
 * first: it instantiates each configured class and sorts the module named luasdk into
 * mModuleCacheFirst and the rest into mModuleCache. Every broadcast then visits all of
 * mModuleCacheFirst before any of mModuleCache, while order inside each map follows HashMap
 * iteration and is not defined. init records the listener and host Activity that invoke uses to
 * report unknown modules, and setModuleForbid removes a module from further dispatch.
 */
package com.elvano.bcore.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.module.config.ConfigModule;
import com.elvano.bcore.utils.ClassUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 类描述：模块加载管理器，进行模块加载，触发各个模块生命周期等一系列操作
 */
public class BCoreModuleManager {

    /***
     * 是否打印后台模块调用得到的回调信息
     */
    private static boolean isInnerCallback = true;
    /**
     * 是否打印全部的模块回调信息
     */
    private static boolean isAllCallback = false;

    /**
     * Holder class: the JVM creates the single instance when getInstance first touches this class,
     * so no explicit locking is used.
     */
    private static class InstanceImpl {
        private static final BCoreModuleManager mInstance = new BCoreModuleManager();
    }

    public static final BCoreModuleManager getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * 中间类 Activity
     */
    private Activity mActivity;
    /**
     * 回调监听类
     */
    private OnModuleListener mModuleListener;
    // 除 luasdk 外的模块缓存
    private Map<String, BCoreModule> mModuleCache = new HashMap<>();
    // luasdk 模块缓存，优先于其余模块调用
    private Map<String, BCoreModule> mModuleCacheFirst = new HashMap<>();

    private BCoreModuleManager() {
    }

    /**
     * 获取 activity
     *
     * @return
     */
    public Activity getActivity() {
        // Null until resetActivity accepts a non-null, non-finishing Activity.
        return mActivity;
    }

    /**
     * 获取 OnModuleListener
     *
     * @return
     */
    public OnModuleListener getModuleListener() {
        // Null until init gets past its empty-cache check; init returns early without setting it
        // when no module loaded.
        return mModuleListener;
    }

    /**
     * Application attachBaseContext
     *
     * @param application
     * @param bContext
     */
    public void attachBaseContext(Application application, Context bContext) {
        // Logging is set up before anything else so that the module loading below can be logged.
        BCoreLog.initClientLog(bContext);
        BCoreLog.d(" attachBaseContext ");
        // 读取配置文件
        Map<String, JSONObject> modules = ConfigModule.getInstance()
                .initConfigFile(bContext);
        // A null or empty config map skips loading entirely, leaving both caches empty; every
        // later call then only logs, returns early or loops over nothing.
        if (modules != null && !modules.isEmpty()) {
            BCoreLog.d("init module instance start");
            //版本检测
            Log.d("bcoreVersion", "module: bcore_v: 4.5.2");
            //读取各个模块
            for (JSONObject moduleInfo : modules.values()) {
                // module_name is the cache key used by invoke and setModuleForbid; jar_name is the
                // class name handed to ClassUtils.classLoading.
                String moduleName = moduleInfo.getString("module_name");
                BCoreModule bCoreModule = ClassUtils.classLoading(moduleInfo
                        .getString("jar_name"));
                //若成功读取模块
                if (bCoreModule != null) {
                    // Only the exact name luasdk goes to the priority map; a duplicate module_name
                    // overwrites the earlier instance in its map.
                    if ("luasdk".equals(moduleName)) {
                        mModuleCacheFirst.put(moduleName, bCoreModule);
                    } else {
                        mModuleCache.put(moduleName, bCoreModule);
                    }
                    Log.d("bcoreVersion", "module: " + moduleName + "_v: " + bCoreModule.getModuleVersion());
                } else {
                    // A failed load keeps the name out of both maps, so the attach passes skip it
                    // and invoke reports it as missing.
                    BCoreLog.w("module: " + moduleName + " init instance failed");
                }
            }
            BCoreLog.d("init module instance end");
            // Counts only mModuleCache; the luasdk module is not included.
            BCoreLog.d("instance count " + mModuleCache.size());
            //读取完所有模块
            for (JSONObject moduleInfo : modules.values()) {
                // First pass: only modules found in mModuleCacheFirst get attachBaseContext, so
                // they are attached before any other module. Each call gets that config entry's
                // own JSON; with a duplicate name the surviving instance is attached once per
                // entry.
                BCoreModule bCoreModule = null;
                String moduleName = moduleInfo
                        .getString("module_name");
                if (mModuleCacheFirst != null
                        && mModuleCacheFirst.get(moduleName) != null) {
                    bCoreModule = mModuleCacheFirst.get(moduleName);
                }
                //执行各个模块attachBaseContext函数
                if (bCoreModule != null) {
                    bCoreModule.attachBaseContext(application, bContext,
                            moduleInfo.toJSONString());
                }
            }
            // Second pass attaches the remaining modules, skipping names already handled by the
            // first pass.
            for (JSONObject moduleInfo : modules.values()) {
                BCoreModule bCoreModule = null;
                String moduleName = moduleInfo
                        .getString("module_name");
                if (mModuleCacheFirst != null
                        && mModuleCacheFirst.get(moduleName) != null) {
                    continue;
                }
                if (mModuleCache != null && mModuleCache.get(moduleName) != null) {
                    bCoreModule = mModuleCache.get(moduleName);
                }
                if (bCoreModule != null) {
                    bCoreModule.attachBaseContext(application, bContext,
                            moduleInfo.toJSONString());
                }
            }
        } else {
            // Nothing is loaded; later lifecycle calls find empty maps and only log.
            BCoreLog.e("init config file failed, applicaton end");
        }
    }

    /***
     * 不同模块之间的调用
     * 该函数为回调函数
     * 在模块e中有接收onInnModuleCallback回调的bCoreModule，
     * 若与模块e相同，则调用该模块的onModuleCallback进行回调
     *
     * @param isRevMod       是否接收同名模块的回调
     * @param moduleName     模块e的name(该模块是最后调用invoke函数的模块)
     * @param eventType      事件e
     * @param eventAttribute 事件e的参数
     */
    public void onInnModuleCallback(Boolean isRevMod, String moduleName,
                                    String eventType, String eventAttribute) {
        BCoreLog.d("onInnModuleCallback");
        // Only logs when both maps are empty; the two dispatches below then iterate empty maps and
        // notify nobody.
        if (mModuleCache.size() <= 0 && mModuleCacheFirst.size() <= 0) {
            BCoreLog.e("don't have a module, please check config file!");
        }
        //若接收回调，对channel进行回调
        onInnModuleCallbackBox(mModuleCacheFirst, isRevMod, moduleName, eventType, eventAttribute);
        //对后台sdk进行回调
        onInnModuleCallbackBox(mModuleCache, isRevMod, moduleName, eventType, eventAttribute);
    }

    /***
     * 不同模块之间的调用的整合函数
     *
     * @param bCoreModuleMap 回调接收容器
     * @param isRevMod       是否匹配模块回调
     * @param moduleName     模块e的name(该模块是最后调用invoke函数的模块)
     * @param eventType      事件e
     * @param eventAttribute 事件e的参数
     */
    private void onInnModuleCallbackBox(Map<String, BCoreModule> bCoreModuleMap, Boolean isRevMod, String moduleName,
                                        String eventType, String eventAttribute) {
        // When isRevMod equals isInnerCallback, only the module cached under moduleName is
        // notified; when the flags differ, all modules are notified. isRevMod must not be null,
        // because unboxing it throws.
        for (BCoreModule module : bCoreModuleMap.values()) {
            //1、若匹配模块回调
            if (isInnerCallback == isRevMod) {
                //2、若匹配模块名
                if (bCoreModuleMap.get(moduleName) == module) {
                    // Example: with isInnerCallback true, a call with isRevMod true and moduleName
                    // pay reaches only the instance stored under pay; if this map has no pay key,
                    // get returns null, no module matches and none is called.
                    module.onModuleCallback(eventType, eventAttribute);
                }
            } else {
                //3、直接进行回调
                module.onModuleCallback(eventType, eventAttribute);
            }
        }
    }

    /**
     * Application onCreate()
     */
    public void appOnCreate(Context bContext) {
        BCoreLog.d(" appOnCreate ");
        // Unlike init, an empty cache does not stop this method; the loops simply run zero times.
        if (mModuleCache.size() <= 0 && mModuleCacheFirst.size() <= 0) {
            BCoreLog.e("don't have a module, please check config file!");
        }
        //渠道
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.appOnCreate(bContext);
        }
        //通通SDK
        for (BCoreModule module : mModuleCache.values()) {
            module.appOnCreate(bContext);
        }
    }

    /**
     * Application onConfigurationChanged()
     */
    public void appOnConfigurationChanged(Configuration newConfig) {
        BCoreLog.d(" appOnConfigurationChanged ");
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.appOnConfigurationChanged(newConfig);
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.appOnConfigurationChanged(newConfig);
        }
    }

    /**
     * Application onLowMemory()
     */
    public void appOnLowMemory() {
        BCoreLog.d(" appOnLowMemory ");
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.appOnLowMemory();
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.appOnLowMemory();
        }
    }

    /**
     * 复位中间类 Activity
     *
     * @param activity
     */
    public void resetActivity(Activity activity) {
        BCoreLog.d("resetActivity");
        // A null or finishing Activity is refused, so the manager and every module keep the
        // Activity they held before.
        if (activity == null || activity.isFinishing()) {
            BCoreLog.w("activity is null or isFinishing: " + activity);
            return;
        }
        // Stored before the loops, so getActivity already returns the new Activity while modules
        // are being reset.
        mActivity = activity;
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.resetActivity(activity);
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.resetActivity(activity);
        }
    }

    /**
     * 模块初始化
     *
     * @param activity
     * @param config   参数
     */
    public void init(Activity activity, Map<String, String> config,
                     final OnModuleListener moduleListener) {
        BCoreLog.d("init");
        // With no loaded module, init returns before storing the listener, so getModuleListener
        // stays null and invoke cannot report a missing module.
        if (mModuleCache.size() <= 0 && mModuleCacheFirst.size() <= 0) {
            BCoreLog.e("init error, may be no config application, or failed to read config file, please check!");
            return;
        }

        this.mModuleListener = moduleListener;
        // resetActivity may refuse a finishing Activity, yet each module's init below still
        // receives the activity argument directly.
        resetActivity(activity);
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.init(activity, config, moduleListener);
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.init(activity, config, moduleListener);
        }
    }

    /**
     * 功能调用
     *
     * @param moduleName 模块名
     * @param actionName 回调函数
     * @param params     参数
     */
    public Object invoke(String moduleName, String actionName,
                         Map<String, Object> params) {
        BCoreLog.d("call invoke: " + moduleName + ", " + actionName);
        // params must be non-null because its toString is called for logging.
        BCoreLog.v(params.toString());

        BCoreModule module = null;

        // The priority map wins when both maps hold the same name.
        if (mModuleCacheFirst.get(moduleName) != null) {
            module = mModuleCacheFirst.get(moduleName);
        } else {
            module = mModuleCache.get(moduleName);
        }

        if (module != null) {
            return module.callFunction(actionName, params);
        }

        // Unknown or forbidden name: the listener gets a JSON string with code -6 and a message,
        // reported under the requested module and action names.
        if (mModuleListener != null) {
            JSONObject json = new JSONObject();
            json.put("code", -6);
            json.put("msg", "NoSuchModule, please check whether call moduleName error, or module has forbid");
            mModuleListener.onModule(moduleName, actionName, json.toJSONString());
        }

        BCoreLog.w(moduleName + " NoSuchModule, please check whether call moduleName error, or module has forbid");

        // Callers get null here and also when a module's callFunction itself returns null, so the
        // return value alone cannot tell the two apart.
        return null;
    }

    /**
     * Activity onStart()
     */
    public void onStart() {
        BCoreLog.d(" onStart ");
        // The Activity hooks from here on forward to every loaded module, priority map first; none
        // of them checks whether init ran.
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.onStart();
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.onStart();
        }
    }

    /**
     * Activity onResume()
     */
    public void onResume() {
        BCoreLog.d(" onResume ");
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.onResume();
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.onResume();
        }
    }

    /**
     * Activity onPause()
     */
    public void onPause() {
        BCoreLog.d(" onPause ");
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.onPause();
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.onPause();
        }
    }

    /**
     * Activity onStop()
     */
    public void onStop() {
        BCoreLog.d(" onStop ");
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.onStop();
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.onStop();
        }
    }

    /**
     * Activity onRestart()
     */
    public void onRestart() {
        BCoreLog.d(" onRestart ");
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.onRestart();
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.onRestart();
        }
    }

    /**
     * onNewIntent
     */
    public void onNewIntent(final Intent intent) {
        BCoreLog.d(" onNewIntent ");
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.onNewIntent(intent);
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.onNewIntent(intent);
        }
    }

    /**
     * onActivityResult
     */
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        BCoreLog.d(" onActivityResult ");
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * onRequestPermissionsResult
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        BCoreLog.d(" onRequestPermissionsResult ");
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * onSaveInstanceState
     */
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        BCoreLog.d(" onSaveInstanceState ");
        // All modules receive the same Bundle, so keys written by one are visible to the modules
        // called after it.
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.onSaveInstanceState(savedInstanceState);
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.onSaveInstanceState(savedInstanceState);
        }
    }

    /**
     * onConfigurationChanged
     */
    public void onConfigurationChanged(final Configuration newConfig) {
        BCoreLog.d(" onConfigurationChanged ");
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.onConfigurationChanged(newConfig);
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.onConfigurationChanged(newConfig);
        }
    }

    /**
     * destroy
     */
    public void onDestroy() {
        BCoreLog.d(" onDestroy ");
        for (BCoreModule module : mModuleCacheFirst.values()) {
            module.onDestroy();
        }
        for (BCoreModule module : mModuleCache.values()) {
            module.onDestroy();
        }
    }

    /**
     * 获取 platform 模块版本
     *
     * @return
     */
    public String getSdkVersion() {
        // Matches on getModuleName rather than the config key, priority map first, and returns the
        // first match's version.
        for (BCoreModule module : mModuleCacheFirst.values()) {
            if ("platform".equals(module.getModuleName())) {
                return module.getModuleVersion();
            }
        }
        for (BCoreModule module : mModuleCache.values()) {
            if ("platform".equals(module.getModuleName())) {
                return module.getModuleVersion();
            }
        }
        // Empty string, not null, when no loaded module reports the name platform.
        return "";
    }

    /**
     * 禁用某个模块的使用，包括渠道模块
     */
    public void setModuleForbid(String moduleName) {
        BCoreLog.d("forbid start");
        // Null or empty names are ignored.
        if (TextUtils.isEmpty(moduleName)) {
            BCoreLog.w("forbid module is empty, invalid");
            return;
        }
        BCoreLog.w(moduleName + " has been banned");
        // Removes from the priority map when present there, otherwise from mModuleCache; an
        // unknown name changes nothing. Afterwards lifecycle calls skip the module and invoke
        // answers with code -6; the removed module gets no onDestroy call.
        if (mModuleCacheFirst.get(moduleName) != null) {
            mModuleCacheFirst.remove(moduleName);
        } else {
            mModuleCache.remove(moduleName);
        }
        BCoreLog.d("forbid end");
    }

    /**
     * 获取单模块容器
     *
     * @return
     */
    public Map<String, BCoreModule> getModuleCache() {
        // Returns the live map, not a copy, so changes made by the caller alter dispatch.
        return mModuleCache;
    }

    /**
     * 获取优先模块容器
     *
     * @return
     */
    public Map<String, BCoreModule> getmModuleCacheFirst() {
        // Also the live map; removing luasdk here has the same effect as setModuleForbid.
        return mModuleCacheFirst;
    }

}

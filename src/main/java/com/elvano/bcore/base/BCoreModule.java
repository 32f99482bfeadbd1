/*
 * Abstract base for pluggable feature modules: each subclass supplies a name, a version and a
 * callFunction dispatcher, and may override the Application and Activity lifecycle hooks, whose
 * default bodies only log the module name. init stores the host Activity and the callback listener
 * in protected fields that subclasses read, and resetActivity later swaps only the Activity. The
 * manager drives every hook and forwards inter-module events to onModuleCallback.
 */
package com.elvano.bcore.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

/**
 * 类描述：模块基类，所有需要单独抽离的功能都应该继承该类，并实现callFunction()
 */
public abstract class BCoreModule {

    /**
     * context
     */
    protected Activity mActivity;
    /**
     * 回调监听类
     */
    protected OnModuleListener mModuleListener;

    /**
     * Readiness is judged from the listener alone: true once init stored a non-null listener, so
     * init called with a null listener still leaves this false.
     */
    public boolean isInit(){
        if (mModuleListener != null){
            return true;
        }
        return false;
    }

    /**
     * Null until init or resetActivity has stored an Activity.
     */
    public Activity getActivity() {
        return mActivity;
    }

    public OnModuleListener getModuleListener() {
        return mModuleListener;
    }

    /**
     * 获取模块名
     *
     * @return 模块名
     */
    public abstract String getModuleName();

    /**
     * 获取模块版本
     *
     * @return 模块版本
     */
    public abstract String getModuleVersion();

    /**
     * Application attachBaseContext
     *
     * @param application
     * @param bContext
     */
    public void attachBaseContext(Application application, Context bContext, String config) {
        // Override to read settings from config, which is this module's entry from the
        // configuration file serialised as JSON by the manager.
        BCoreLog.v(getModuleName() + "  attachBaseContext ");
    }

    /**
     * Application onCreate 中调用
     */
    public void appOnCreate(Context bContext) {
        BCoreLog.v(getModuleName() + "  appOnCreate ");
    }

    /**
     * Application onConfigurationChanged 中调用
     */
    public void appOnConfigurationChanged(Configuration newConfig) {
        BCoreLog.v(getModuleName() + "  appOnConfigurationChanged ");
    }

    /**
     * Application onLowMemory 中调用
     */
    public void appOnLowMemory() {
        BCoreLog.d(getModuleName() + "  appOnLowMemory ");
    }

    /**
     * 模块初始化函数
     *
     * @param activity
     * @param config   参数
     */
    public void init(Activity activity, Map<String, String> config, final OnModuleListener moduleListener) {
        BCoreLog.v(getModuleName() + "init");
        // Subclasses that override init must call super, or mActivity and mModuleListener stay
        // null and isInit keeps returning false.
        this.mActivity = activity;
        this.mModuleListener = moduleListener;
    }

    /**
     * 复位中间类 Activity
     *
     * @param activity
     */
    public void resetActivity(Activity activity) {
        BCoreLog.v(getModuleName() + "resetActivity");
        // Only the Activity is replaced; the listener stored by init is kept.
        this.mActivity = activity;
    }

    /**
     * 函数调用
     *
     * @param actionName 函数名
     * @param params     参数
     */
    public abstract Object callFunction(String actionName,
                                        Map<String, Object> params);

    /**
     * Activity onStart()
     */
    public void onStart() {
        // Like the other lifecycle hooks here, the default only logs, so a module overrides just
        // the events it needs.
        BCoreLog.v(getModuleName() + "  onStart ");
    }

    /**
     * Activity onResume()
     */
    public void onResume() {
        BCoreLog.v(getModuleName() + "  onResume ");
    }

    /**
     * Activity onPause()
     */
    public void onPause() {
        BCoreLog.v(getModuleName() + "  onPause ");
    }

    /**
     * Activity onStop()
     */
    public void onStop() {
        BCoreLog.v(getModuleName() + "  onStop ");
    }

    /**
     * Activity onRestart()
     */
    public void onRestart() {
        BCoreLog.v(getModuleName() + "  onRestart ");
    }

    /**
     * onNewIntent
     *
     * @param intent
     */
    public void onNewIntent(final Intent intent) {
        BCoreLog.v(getModuleName() + "  onNewIntent ");
    }

    /**
     * onActivityResult
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The manager forwards every result to every module, so an override should act only on the
        // requestCode it used itself.
        BCoreLog.v(getModuleName() + "  onActivityResult ");
    }

    /**
     * onRequestPermissionsResult
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Same fan-out as onActivityResult: filter on the requestCode this module used when asking
        // for permissions.
        BCoreLog.v(getModuleName() + "  onRequestPermissionsResult ");
    }

    /**
     * onSaveInstanceState
     *
     * @param savedInstanceState
     */
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        BCoreLog.v(getModuleName() + "  onSaveInstanceState ");
    }

    /**
     * onConfigurationChanged
     *
     * @param newConfig
     */
    public void onConfigurationChanged(final Configuration newConfig) {
        BCoreLog.v(getModuleName() + "  onConfigurationChanged ");
    }

    /**
     * destroy
     */
    public void onDestroy() {
        BCoreLog.v(getModuleName() + "  onDestroy ");
    }

    /**
     * 接收Module之间的回调通信
     *
     * @param action 回调类型
     * @param params 参数
     */
    public void onModuleCallback(String action, String params) {
        // action and params carry the eventType and eventAttribute given to the manager's
        // onInnModuleCallback; whether this module is reached depends on the name match rules
        // there.
        BCoreLog.v(getModuleName() + "onInnModuleCallback");
    }
}

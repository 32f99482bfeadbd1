/*
 * Bridges the module manager to Unity. The first init starts the manager, and every module event
 * is then wrapped as {module, action, result} and sent to the Unity object's OnModuleResult
 * method. A later init only hands over the new activity. result is placed as a string, so the game
 * has to parse it a second time.
 */
package com.yz.unity;

import android.app.Activity;

import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.OnModuleListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

/**
 * 类描述：Unity 游戏的 SDK 入口，模块结果经 UnitySendMessage 交给游戏
 */
public class YzSDK {

    public static final String UNITY_OBJECT = "YzSDK";
    public static final String UNITY_METHOD = "OnModuleResult";

    private static boolean isInit = false;

    private static final OnModuleListener mListener = new OnModuleListener() {
        @Override
        public void onModule(String module, String action, String json) {
            JSONObject message = new JSONObject();
            message.put("module", module);
            message.put("action", action);
            message.put("result", json);
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, message.toJSONString());
        }
    };

    public static synchronized void init(Activity activity) {
        BCoreModuleManager manager = BCoreModuleManager.getInstance();
        // isInit is read and set under the class lock, so two concurrent calls cannot both run the
        // full setup.
        if (isInit) {
            manager.resetActivity(activity);
            return;
        }
        isInit = true;
        // Follows the Application order, attachBaseContext and then appOnCreate with the
        // application context, before init gets the activity, an empty map and the listener.
        manager.attachBaseContext(activity.getApplication(), activity.getApplicationContext());
        manager.appOnCreate(activity.getApplicationContext());
        manager.init(activity, new HashMap<String, String>(), mListener);
    }
}

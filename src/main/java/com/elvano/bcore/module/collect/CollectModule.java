/*
 * Configures and triggers device-info reporting, leaving the request work to CollectHandler.
 * attachBaseContext reads app_id from the config. init then starts reporting at once when
 * BCoreUrls reports a foreign setup; otherwise reporting waits for a checkPAStatus callback whose
 * code is 1. isReport makes whichever path arrives second return without reporting again. A login
 * callback calls checkToken(false) when no fingerprint id is stored.
 */
package com.elvano.bcore.module.collect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.collect.utils.DeviceInfoUtil;
import com.elvano.bcore.utils.ClassUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectModule extends BCoreModule {

    /**
     * Null if attachBaseContext's parse failed, in which case report is still called with null.
     */
    private String appId;
    /**
     * Set before report is called on either path, so the check-and-set pair limits reporting to
     * one call.
     */
    private Boolean isReport = false;

    private static class InstanceImpl {
        private static final CollectModule mInstance = new CollectModule();
    }

    public static final CollectModule getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public void attachBaseContext(Application application, Context context, String deviceBasicInfo) {
        BCoreLog.e("DeviceInfo attachBaseContext==");
        BCoreLog.d("attachBaseContext" + deviceBasicInfo);

        try {
            // Expects a shape like {"sdk_list":[{"extr":{"app_id":...}}]}; only the first list
            // entry is read. A missing level throws JSONException, which is logged and leaves
            // appId unchanged.
            JSONObject config = new JSONObject(deviceBasicInfo);
            JSONArray sdkList = config.getJSONArray("sdk_list");
            JSONObject sdkItem = sdkList.getJSONObject(0);
            JSONObject extr = sdkItem.getJSONObject("extr");
            appId = extr.getString("app_id");
            BCoreLog.d("DeviceInfo appId==" + appId);
        } catch (JSONException e) {
            BCoreLog.d("DeviceInfo 获取参数失败");
            e.printStackTrace();
        }

    }

    @Override
    public void appOnCreate(Context context) {
        BCoreLog.d("appOnCreate");
    }


    @Override
    public Object callFunction(String funcName, Map<String, Object> params) {
        BCoreLog.d("DeviceInfo:callFunction" + "|方法名为：" + funcName);
        return ClassUtils.invoke(CollectHandler.getInstance(), getModuleName(), funcName, params);
    }

    @Override
    public void init(Activity activity, Map<String, String> info, OnModuleListener listener) {
        super.init(activity, info, listener);

        // In a foreign setup no consent callback is awaited. In any other setup this method starts
        // nothing, and reporting depends on onModuleCallback.
        if (BCoreUrls.getInstance().isForeign()) {
            BCoreLog.d("DeviceInfo 海外无需判断隐私合规，直接开始初始化");
            if (isReport) {
                BCoreLog.d("DeviceInfo 已调用一次上报，防止重复调用");
                return;
            } else {
                isReport = true;
                CollectHandler.getInstance().report(appId);
            }
        }
    }

    @Override
    public void onModuleCallback(String funcName, String data) {
        super.onModuleCallback(funcName, data);
        String result = "";
        BCoreLog.d("DeviceInfo onModuleCallback funcName:" + funcName + ",result:" + data);
        // Only "login" and "checkPAStatus" are handled; other names just reach the base class.
        switch (funcName) {
            case "login":
                result = data;
                try {
                    BCoreLog.d("DeviceInfo onModuleCallback FUNC_LOGIN");
                    // Reads the stored fingerprint through the base class's mActivity. Any
                    // exception here is printed and logged without rethrowing.
                    if(TextUtils.isEmpty(DeviceInfoUtil.getFingerprintId(mActivity))){
                        BCoreLog.d("登录成功后设备指纹为空，重新上报数据");
                        CollectHandler.getInstance().checkToken(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    BCoreLog.d("DeviceInfo onModuleCallback 登录回调报错");
                }
                break;
            case "checkPAStatus":
                result = data;
                try {
                    // Parses the callback data as JSON. Code 1 is the only value that starts
                    // reporting; other codes only log, and malformed data is caught and logged.
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 1) {
                        BCoreLog.d("DeviceInfo onModuleCallback  隐私合规通过，开始初始化");
                        if (isReport) {
                            BCoreLog.d("DeviceInfo 已调用一次上报，防止重复调用");
                            return;
                        } else {
                            isReport = true;
                            CollectHandler.getInstance().report(appId);
                        }

                    } else {
                        BCoreLog.d("DeviceInfo onModuleCallback 不同意隐私合规。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BCoreLog.d("DeviceInfo onModuleCallback 隐私合规报错了");
                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base class is shut down first, then CollectHandler.
        CollectHandler.getInstance().onDestroy();
    }

    @Override
    public String getModuleName() {
        return CollectConstants.MODULE_NAME;
    }


    @Override
    public String getModuleVersion() {
        return CollectConstants.MODULE_VERSION;
    }
}

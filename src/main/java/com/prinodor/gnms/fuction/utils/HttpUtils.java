/*
 * Two static entry points to remote services, each choosing an overseas or domestic host from
 * GNMSDK.isForeign(). getTask sends a signed GET with client type, game ID and opid as query
 * parameters, and maps the parsed HttpData to result code 0, or null to -1. report fills SDK,
 * device and network fields into the caller's ReportDataNew and posts it as a one-element JSON
 * array. report then turns the server code into a callback result, with 999 also setting the SDK's
 * stop flag. Results arrive on the main thread, because OkhttpHelper delivers its callbacks there.
 */
package com.prinodor.gnms.fuction.utils;

import android.content.Context;
import android.util.Log;

import com.prinodor.gnms.GNMSDK;
import com.prinodor.gnms.base.GNMSLog;
import com.prinodor.gnms.base.Tools;
import com.prinodor.gnms.bean.BaseBean;
import com.prinodor.gnms.bean.HttpData;
import com.prinodor.gnms.bean.ReportDataNew;
import com.prinodor.gnms.callback.BaseHttpCallback;
import com.prinodor.gnms.callback.OnHttpRequestCallback;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
    private static String TAG = "GNMSDK";

    public static void getTask(Context context, String gameId, String opId, final OnHttpRequestCallback<HttpData> callback) {
        String url;
        if (GNMSDK.getInstance().isForeign()) {
            url = "https://task-api-global.example/api/v1/task/";// 海外地址
        } else {
            url = "https://task-api-cn.example/api/v1/task/";// 国内地址
        }

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("client_type", "android");
        paramsMap.put("product", gameId);// 游戏ID
        paramsMap.put("opid", opId);

        GNMSLog.i(TAG, "HttpUtils--------url---" + url);
        // 带签名请求头
        OkhttpHelper.getInstance().get(url, true, paramsMap, new BaseHttpCallback<HttpData>() {
            @Override
            public void onRequestFailed(Exception e) {
                // Reached only after OkhttpHelper has used up its retries or could not parse the
                // body, so null with -1 means no usable task.
                callback.onResult(null, -1);
            }

            @Override
            public void onSuccess(HttpData httpData) {
                callback.onResult(httpData, 0);
            }
        });
    }

    public static void report(Context context, ReportDataNew body, final OnHttpRequestCallback<String> callback) {
        String url;
        if (GNMSDK.getInstance().isForeign()) {
            url = "https://collect-global.example/";// 海外地址
        } else {
            url = "https://collect-cn.example/";// 国内地址
        }
        // These setters overwrite whatever the caller put in these fields, so only the remaining
        // fields of body come from the caller. client_ip and signal_level are sent as empty
        // strings and ds as 0.
        body.setClient_type("Android");
        body.setSdkversion(GNMSDK.getInstance().getVersion());
        body.setNet_type(Tools.getNetworkType(context));
        body.setClient_ip("");
        body.setDevice_id(YZUtils.getSuMeiId(context));
        body.setSignal_level("");
        body.setGame_id(GNMSDK.getInstance().getGameId());
        body.setOp_id(GNMSDK.getInstance().getOpId());
        body.setFactory(Tools.getFactory());
        body.setOs(Tools.getAndroidVerion());
        body.setDs(0);

        String bodyStr = GsonUtils.toString(body);

        Log.i(TAG, "report: " + bodyStr);
        // Wraps the single serialized object in brackets, so the server receives a JSON array of
        // one element; for example {"ds":0} is sent as [{"ds":0}].
        bodyStr = "[" + bodyStr + "]";

        // The String overload sends bodyStr unchanged as an application/json body, with no sign
        // headers.
        OkhttpHelper.getInstance().post(url, bodyStr, new BaseHttpCallback<BaseBean>() {
            @Override
            public void onRequestFailed(Exception e) {
                if (e != null) {
                    Log.i(TAG, "report: 失败" + e.getMessage());
                    Log.i(TAG, "report: 失败" + e.toString());
                }
                callback.onResult("失败", -1);
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                if (baseBean != null) {
                    // A code of 999 stops the SDK through setStop(true) and is reported with the
                    // fixed message. Any other code, including non-zero ones, passes the server's
                    // msg and code straight through.
                    if (baseBean.getCode() == 999) {
                        Log.i(TAG, "report: 拦截");
                        GNMSDK.getInstance().setStop(true);
                        callback.onResult("失败", 999);
                    } else {
                        Log.i(TAG, "report: 成功");
                        callback.onResult(baseBean.getMsg(), baseBean.getCode());
                    }
                } else {
                    // A null parsed bean is treated like a transport failure and reported with -1.
                    callback.onResult("失败", -1);
                }
            }
        });
    }
}

/*
 * Reports the device in three chained asynchronous JSON POSTs: fetch a token, exchange it for a
 * device id that is saved as the fingerprint, then send the device info. Each success callback
 * starts the next step on an OkHttp thread, and any failure, non-zero code or empty field just
 * logs and ends the chain. The token and its expiry are cached across calls, and the China or
 * foreign endpoint is chosen afresh at each step.
 */
package com.elvano.bcore.module.collect;

import android.content.Context;
import android.text.TextUtils;

import com.elvano.bcore.base.BCoreHttp;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.collect.utils.DeviceInfoUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 类描述：设备信息上报。获取 token → 获取设备 id（即设备指纹，存入 collect_sp_name）→ 上报设备信息，
 * 国内、海外域名由 BCoreUrls.isForeign() 决定
 */
public class CollectHandler {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Per-request clients built from this one share its dispatcher, which is what lets onDestroy
     * cancel them.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Read whenever body builds a request, so a new report call changes app_id for any step not
     * yet sent.
     */
    private String appId = "";
    /**
     * 服务端下发的 token 及其过期时间（毫秒），未过期时复用
     */
    private volatile String mToken;
    /**
     * Written from OkHttp callback threads and read by callers on other threads, hence volatile.
     */
    private volatile long mTokenExpire;

    private interface OnResult {
        void onData(JSONObject data) throws Exception;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, under
     * class-initialization locking.
     */
    private static class InstanceImpl {
        private static final CollectHandler mInstance = new CollectHandler();
    }

    public static CollectHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * 完整上报一次：token、设备 id、设备信息
     */
    public void report(String appId) {
        BCoreLog.d("DeviceInfo report appId:" + appId);
        // Null becomes "" so every body carries an app_id string.
        this.appId = appId == null ? "" : appId;
        checkToken(true);
    }

    /**
     * token 有效则直接获取设备 id，否则先获取 token
     *
     * @param isReport 拿到设备 id 后是否上报设备信息
     */
    public void checkToken(final boolean isReport) {
        // mToken starts as null, so the first call always fetches a token.
        if (!TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mTokenExpire) {
            getDeviceId(mToken, isReport);
            return;
        }
        boolean foreign = BCoreUrls.getInstance().isForeign();
        post(foreign ? CollectConstants.GET_TOKEN_FOREIGN : CollectConstants.GET_TOKEN_CHINA,
                CollectConstants.COLLECT_GET_TOKEN, body(-1, null), new OnResult() {
                    @Override
                    public void onData(JSONObject data) {
                        String token = data.optString("token");
                        if (TextUtils.isEmpty(token)) {
                            BCoreLog.w("DeviceInfo token 为空");
                            return;
                        }
                        mToken = token;
                        // expires_in counts seconds: 7200 sets the expiry two hours ahead, while a
                        // missing value gives 0, so the token is fetched again on the next call.
                        mTokenExpire = System.currentTimeMillis() + data.optLong("expires_in") * 1000;
                        getDeviceId(token, isReport);
                    }
                });
    }

    private void getDeviceId(final String token, final boolean isReport) {
        boolean foreign = BCoreUrls.getInstance().isForeign();
        post(foreign ? CollectConstants.GET_DEVICE_ID_FOREIGN : CollectConstants.GET_DEVICE_ID_CHINA,
                CollectConstants.COLLECT_GET_DEVICE_ID, body(CollectConstants.TYPE_GETID, token), new OnResult() {
                    @Override
                    public void onData(JSONObject data) throws Exception {
                        String deviceId = data.optString("device_id");
                        if (TextUtils.isEmpty(deviceId)) {
                            BCoreLog.w("DeviceInfo 设备 id 为空");
                            return;
                        }
                        // Saved before the report step, so the id persists even if that step
                        // fails; with no Activity, nothing is saved.
                        DeviceInfoUtil.setFingerprintId(getContext(), deviceId);
                        if (isReport) {
                            reportInfo(token, deviceId);
                        }
                    }
                });
    }

    private void reportInfo(String token, String deviceId) throws Exception {
        boolean foreign = BCoreUrls.getInstance().isForeign();
        JSONObject body = body(CollectConstants.TYPE_REPORT, token);
        body.put("device_id", deviceId);
        post(foreign ? CollectConstants.REPORT_INFO_FOREIGN : CollectConstants.REPORT_INFO_CHINA,
                CollectConstants.COLLECT_REPORT, body, new OnResult() {
                    @Override
                    public void onData(JSONObject data) {
                        BCoreLog.d("DeviceInfo 设备信息上报成功");
                    }
                });
    }

    /**
     * 请求体：app_id、时间戳，type 不小于 0 时带上 type、token 与设备信息
     */
    private JSONObject body(int type, String token) {
        JSONObject body = new JSONObject();
        try {
            body.put("app_id", appId);
            body.put("package_name", getContext() == null ? "" : getContext().getPackageName());
            // Seconds, not milliseconds: e.g. 12,345 ms becomes 12.
            body.put("timestamp", System.currentTimeMillis() / 1000);
            if (type >= 0) {
                body.put("type", type);
                body.put("token", token);
                // If getDeviceInfo throws, the catch logs the error and the partly filled body is
                // still returned and sent.
                body.put("device_info", DeviceInfoUtil.getDeviceInfo(getContext()));
            }
        } catch (Exception e) {
            BCoreLog.e("DeviceInfo 请求参数错误 " + e);
        }
        return body;
    }

    /**
     * POST json，应答 {"code":0,"data":{...}} 时交给 result
     */
    private void post(String url, final String label, JSONObject body, final OnResult result) {
        BCoreLog.d(label, "request " + url + " " + body);
        Request request = new Request.Builder().url(url).tag(label)
                .post(RequestBody.create(JSON_TYPE, body.toString())).build();
        mClient.newBuilder()
                .connectTimeout(BCoreHttp.mTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(BCoreHttp.mTimeout, TimeUnit.MILLISECONDS)
                .build().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        BCoreLog.w(label, "request failed: " + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // An absent body becomes "", which fails JSON parsing below and is
                            // only logged.
                            String text = response.body() == null ? "" : response.body().string();
                            BCoreLog.d(label, "response " + response.code() + " " + text);
                            JSONObject json = new JSONObject(text);
                            // Needs both a 2xx status and code 0, with a missing code read as -1;
                            // a missing data object is passed on as an empty one.
                            if (response.isSuccessful() && json.optInt("code", -1) == 0) {
                                result.onData(json.optJSONObject("data") == null ? new JSONObject() : json.getJSONObject("data"));
                            } else {
                                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    // 服务端不认的 token 不再复用，下次重新获取
                                    mToken = null;
                                }
                                BCoreLog.w(label, "request error: " + json.optString("msg"));
                            }
                        } catch (Exception e) {
                            BCoreLog.w(label, "response error: " + e);
                        } finally {
                            response.close();
                        }
                    }
                });
    }

    private Context getContext() {
        Context activity = CollectModule.getInstance().getActivity();
        // Null when CollectModule has no Activity; body and DeviceInfoUtil then leave out the
        // context-based fields.
        return activity == null ? null : activity.getApplicationContext();
    }

    /**
     * 取消进行中的请求
     */
    public void onDestroy() {
        // Cancels queued and running calls on the shared dispatcher; their onFailure only logs, so
        // no further step starts.
        mClient.dispatcher().cancelAll();
    }
}

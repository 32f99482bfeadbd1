/*
 * Sends HTTP requests asynchronously through one shared OkHttp client with 60-second timeouts and
 * delivers results to a BaseHttpCallback on the main thread. Map parameters are always signed with
 * ts and sign headers, then appended to the URL for GET or sent form-encoded for POST; a JSONArray
 * or String is posted unsigned as a JSON body. request enqueues the call, reads a successful body
 * as text or bytes by result type, treating a missing body as an empty string, and posts the value
 * or failure to the main-looper Handler. The single instance comes only from getInstance.
 */
package com.prinodor.gnms.fuction.utils;

import android.os.Handler;
import android.os.Looper;

import com.prinodor.gnms.base.GNMSLog;
import com.prinodor.gnms.base.NetworkListener;
import com.prinodor.gnms.callback.BaseHttpCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

public class OkhttpNetCheckOld {
    private static String TAG = "GNMSDK";
    /**
     * Lazily created by getInstance and shared, so all callers use one client and Handler.
     */
    private static OkhttpNetCheckOld mInstance;
    private Handler mHandler;
    /**
     * Content type for JSONArray and String bodies; map posts use a form body instead.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient mHttpClient;
    /**
     * Tested in onResponse, yet these statuses and every other unsuccessful one all end in
     * onRequestFailed with a null exception.
     */
    private static final int TOKEN_MISSING = 401;//Token 丢失
    private static final int TOKEN_ERROR = 402;//Token 错误
    private static final int TOKEN_EXPIRE = 403;//Token 过期
    /**
     * Chooses in request whether a successful body is read as a String or as a byte array.
     */
    private static final int STRING_TYPE = 0x001;//返回字符串类型
    private static final int IMAGE_TYPE = 0x002;//返回图片字节数组类型
    private static final int CONNECT_TIMEOUT = 60;//连接超时时间
    private static final int READ_TIMEOUT = 60;//读取响应超时时间
    private static final int WRITE_TIMEOUT = 60;//写入请求超时时间

    /**
     * 私有化构造方法
     */
    private OkhttpNetCheckOld() {
        // One client per instance; every call gets the event listener from NetworkListener.get()
        // and 60-second timeouts.
        mHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .eventListenerFactory(NetworkListener.get())
                .build();
        // Bound to the main looper so callbacks leave OkHttp's worker thread.
        mHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * 获取实例
     */
    public synchronized static OkhttpNetCheckOld getInstance() {
        // Class-level synchronization stops two threads from each building an instance.
        if (null == mInstance) {
            mInstance = new OkhttpNetCheckOld();
        }
        return mInstance;
    }

    /**
     * 获取图片请求
     */
    public <T> void getImage(String url, Map<String, Object> param, final BaseHttpCallback<T> callback) {
        // Signed GET whose successful body reaches onSuccess as raw bytes.
        Request request = buildGetRequest(url, param);
        request(request, callback, IMAGE_TYPE);
    }

    /**
     * 获取图片请求
     */
    public <T> void getImage(String url, final BaseHttpCallback<T> callback) {
        // null params still go through buildUrlParams, so the URL gains a trailing '?'.
        getImage(url, null, callback);
    }


    /**
     * get请求
     */
    public <T> void get(String url, Map<String, Object> param, final BaseHttpCallback<T> callback) {
        // Always signed; param entries are appended to the query string.
        Request request = buildGetRequest(url, param);
        request(request, callback, STRING_TYPE);
    }

    /**
     * get请求
     */
    public <T> void get(String url, final BaseHttpCallback<T> callback) {
        get(url, null, callback);
    }

    /**
     * post 请求
     */
    public <T> void post(String url, Map<String, Object> param, final BaseHttpCallback<T> callback) {
        // The map is sent form-encoded with the ts and sign headers.
        Request request = buildPostRequest(url, param);
        request(request, callback, STRING_TYPE);
    }

    /**
     * post 请求
     */
    public <T> void post(String url, JSONArray param, final BaseHttpCallback<T> callback) {
        // Unsigned, unlike the map overloads; the array's JSON text is the body.
        Request request = buildPostRequest(url, param);
        request(request, callback, STRING_TYPE);
    }

    /**
     * post 请求
     */
    public <T> void post(String url, String param, final BaseHttpCallback<T> callback) {
        Request request = buildPostRequest(url, param);
        request(request, callback, STRING_TYPE);
    }

    /**
     * 创建post请求
     */
    private Request buildPostRequest(String url, Map<String, Object> params) {
        return buildRequest(url, HttpMethodType.POST, params);
    }


    /**
     * 创建post请求
     */
    private Request buildPostRequest(String url, JSONArray params) {
        return buildRequest(url, HttpMethodType.POST, params);
    }

    /**
     * 创建post请求
     */
    private Request buildPostRequest(String url, String params) {
        return buildRequest(url, HttpMethodType.POST, params);
    }

    /**
     * 创建get请求
     */
    private Request buildGetRequest(String url, Map<String, Object> param) {
        return buildRequest(url, HttpMethodType.GET, param);
    }

    /***
     * 创建请求
     */
    private Request buildRequest(String url, HttpMethodType methodType, Map<String, Object> params) {
        // Signing here covers GET and form POST alike; every map-based request carries ts and
        // sign.
        Request.Builder builder = new Request.Builder().url(url);
        // Whole seconds since the epoch, e.g. 1700000000999 ms gives "1700000000", shared by the
        // ts header and the signed text.
        String tsStr = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = "SIGN_SALT_PLACEHOLDER" + tsStr;
        builder.addHeader("ts", tsStr);
        // The sign value is MD5Utils.md5Decode32 applied to a fixed prefix plus the timestamp, so
        // it changes each second.
        builder.addHeader("sign", MD5Utils.md5Decode32(sign));

        if (methodType == HttpMethodType.POST) {
            GNMSLog.d(TAG, "http post url:" + url + "    params:" + params.toString());
            RequestBody body = builderFormData(params);
            builder.post(body);
        } else if (methodType == HttpMethodType.GET) {
            url = buildUrlParams(url, params);

            GNMSLog.d(TAG, "http get url:" + url);
            // Replaces the URL set on the builder above, after logging the final one.
            builder.url(url);
            builder.get();
        }
        return builder.build();
    }

    /***
     * 创建请求
     */
    private Request buildRequest(String url, HttpMethodType methodType, JSONArray params) {
        Request.Builder builder = new Request.Builder().url(url);
        // Both method branches build the same POST with the array's JSON text.
        if (methodType == HttpMethodType.POST) {
            GNMSLog.d(TAG, "http post url:" + url + "    params:" + params.toString());
            RequestBody body = RequestBody.create(JSON, params.toString());
            builder.post(body);
        } else if (methodType == HttpMethodType.GET) {
            GNMSLog.d(TAG, "http post url:" + url + "    params:" + params.toString());
            RequestBody body = RequestBody.create(JSON, params.toString());
            builder.post(body);
        }
        return builder.build();
    }

    /***
     * 创建请求
     */
    private Request buildRequest(String url, HttpMethodType methodType, String params) {
        Request.Builder builder = new Request.Builder().url(url);
        // Both branches post the string unchanged with the JSON content type.
        if (methodType == HttpMethodType.POST) {
            GNMSLog.d(TAG, "http post url:" + url + "    params:" + params);
            RequestBody body = RequestBody.create(JSON, params);
            builder.post(body);
        } else if (methodType == HttpMethodType.GET) {
            GNMSLog.d(TAG, "http post url:" + url + "    params:" + params);
            RequestBody body = RequestBody.create(JSON, params);
            builder.post(body);
        }
        return builder.build();
    }

    /*** 创建 post 的表单数据
     */
    private RequestBody builderFormData(Map<String, Object> params) {
        // Entries are added in map iteration order; a null map gives an empty form, a null value
        // an empty field.
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
        }
        return builder.build();
    }

    /**
     * 构建 get 请求参数
     *
     * @param params 需要构建的 Map 参数
     * @return 构建好的带参数的 url 地址字符串
     */
    private String buildUrlParams(String url, Map<String, Object> params) {
        Map<String, Object> map = params;
        if (map == null) {
            // Replaced by an empty map so the loop is skipped and s stays empty.
            map = new HashMap(1);
        }

        StringBuilder sb = new StringBuilder();

        // Builds key=value& pairs as given, e.g. {a=1, b=null} yields "a=1&b=&".
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue().toString());
            sb.append("&");
        }

        String s = sb.toString();
        // Removes the last &, leaving "a=1&b="; an empty s is left as is.
        if (s.endsWith("&")) {
            s = s.substring(0, s.length() - 1);
        }

        if (url.indexOf("?") > 0) {
            url = url + "&" + s;
        } else {
            url = url + "?" + s;
        }
        return url;
    }

    /**
     * 请求处理
     *
     * @param request  Request 对象
     * @param callback 请求返回数据回调
     * @param type     请求返回的结果类型
     */
    private <T> void request(final Request request, final BaseHttpCallback<T> callback, final int type) {
        // Asynchronous: onFailure or onResponse runs later on an OkHttp worker thread.
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures such as timeouts are forwarded with their IOException.
                callbackRequestFailed(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {//回调的方法执行在子线程。
                    try {
                        // POST and GET requests go on to read the response. A bodiless request of
                        // another method is reported as failure.
                        if (request.body() != null || "GET".equals(request.method())) {
                            Object s = "";
                            // A null response body is passed on as "" rather than failing; images
                            // come as bytes.
                            if (response.body() != null) {
                                // bytes() and string() read the whole body and close it.
                                s = type == IMAGE_TYPE ? response.body().bytes() : response.body().string();
                            }
                            // Logs the result at error level; for an image this prints the byte
                            // array's type and hash, not its content.
                            GNMSLog.e(TAG, "=============================" + s);
                            callbackSuccess((BaseHttpCallback) callback, s);
                        } else {
                            callbackRequestFailed(callback, null);
                        }

                    } catch (Exception e) {
                        // Read errors reach the callback instead of escaping to OkHttp.
                        callbackRequestFailed(callback, e);
                    }
                } else {
                    // Closed unread to free the connection; the status code stays readable.
                    response.close();
                    if (response.code() == TOKEN_ERROR
                            || response.code() == TOKEN_EXPIRE || response.code() == TOKEN_MISSING) {
                        callbackRequestFailed(callback, null);
                    } else {
                        callbackRequestFailed(callback, null);
                    }

                }

            }
        });
    }

    /**
     * 回调请求失败方法
     *
     * @param callback 回调接口
     * @param e        异常
     */
    private void callbackRequestFailed(final BaseHttpCallback callback, final Exception e) {
        // Runs onRequestFailed on the main thread; e is null for unsuccessful statuses and for the
        // bodiless-request case.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRequestFailed(e);
            }
        });
    }

    /**
     * 回调成功方法
     *
     * @param callback 回调接口
     * @param t        结果
     */
    private <T> void callbackSuccess(final BaseHttpCallback<T> callback, final T t) {
        // The value delivered is the response text, or the bytes of an image, whatever T the
        // caller declared.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread with the value read in onResponse.
                callback.onSuccess(t);
            }
        });
    }

    /**
     * 请求分类
     */
    private enum HttpMethodType {
        GET,
        POST
    }
}

/*
 * Sends HTTP requests asynchronously through one shared OkHttp client and delivers each result to
 * a BaseHttpCallback on the main thread. The get, getImage and post overloads choose a builder:
 * map parameters become a query string for GET or a form body for POST, optionally with ts and
 * sign headers, while a JSONArray or String is sent as a JSON body. request enqueues the call and
 * reads a successful body as text or bytes by result type, then callbackSuccess or
 * callbackRequestFailed posts the outcome to the main-looper Handler. The single instance is
 * reached only through getInstance.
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

public class OkhttpNetCheck {
    private static String TAG = "GNMSDK";
    /**
     * Created lazily by getInstance and then reused, so every caller shares one client and one
     * Handler.
     */
    private static OkhttpNetCheck mInstance;
    private Handler mHandler;
    /**
     * Content type of the bodies built from a JSONArray or a String; form posts use FormBody's own
     * type instead.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient mHttpClient;
    /**
     * Statuses 401 to 403 are tested in onResponse, but like any other unsuccessful status they
     * end in onRequestFailed with a null exception.
     */
    private static final int TOKEN_MISSING = 401;//Token 丢失
    private static final int TOKEN_ERROR = 402;//Token 错误
    private static final int TOKEN_EXPIRE = 403;//Token 过期
    /**
     * Passed to request to choose how a successful body is read: STRING_TYPE gives a String,
     * IMAGE_TYPE a byte array.
     */
    private static final int STRING_TYPE = 0x001;//返回字符串类型
    private static final int IMAGE_TYPE = 0x002;//返回图片字节数组类型
    private static final int CONNECT_TIMEOUT = 20;//连接超时时间
    private static final int READ_TIMEOUT = 20;//读取响应超时时间
    private static final int WRITE_TIMEOUT = 30;//写入请求超时时间

    /**
     * 私有化构造方法
     */
    private OkhttpNetCheck() {
        // Built once per instance; the event listener factory from NetworkListener.get() is
        // attached to every call this client makes.
        mHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .eventListenerFactory(NetworkListener.get())
                .build();
        // Bound to the main looper so callback methods run on the UI thread, not on OkHttp's
        // worker thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取实例
     */
    public synchronized static OkhttpNetCheck getInstance() {
        // The method is synchronized on the class, so two threads calling at once cannot both see
        // null and build two clients.
        if (null == mInstance) {
            mInstance = new OkhttpNetCheck();
        }
        return mInstance;
    }

    /**
     * 获取图片请求
     */
    public <T> void getImage(String url, Boolean isSign, Map<String, Object> param, final BaseHttpCallback<T> callback) {
        // Same request building as get, but IMAGE_TYPE makes a successful response reach onSuccess
        // as the raw body bytes.
        Request request = buildGetRequest(url, isSign, param);
        request(request, callback, IMAGE_TYPE);
    }

    /**
     * 获取图片请求
     */
    public <T> void getImage(String url, final BaseHttpCallback<T> callback) {
        // Unsigned and without query parameters, so the URL is requested exactly as given.
        getImage(url, false, null, callback);
    }


    /**
     * get请求
     */
    public <T> void get(String url, Boolean isSign, Map<String, Object> param, final BaseHttpCallback<T> callback) {
        // When isSign is true the request carries ts and sign headers; param may be null or empty
        // to leave the URL unchanged.
        Request request = buildGetRequest(url, isSign, param);
        request(request, callback, STRING_TYPE);
    }

    /**
     * get请求
     */
    public <T> void get(String url, Map<String, Object> param, final BaseHttpCallback<T> callback) {
        Request request = buildGetRequest(url, false, param);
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
        // Always unsigned; the map is sent form-encoded, with null values sent as empty fields.
        Request request = buildPostRequest(url, false, param);
        request(request, callback, STRING_TYPE);
    }

    /**
     * post 请求
     */
    public <T> void post(String url, JSONArray param, final BaseHttpCallback<T> callback) {
        Request request = buildPostRequest(url, param);
        request(request, callback, STRING_TYPE);
    }

    /**
     * post 请求
     */
    public <T> void post(String url, String param, final BaseHttpCallback<T> callback) {
        // The string is sent unchanged as the body, with the JSON content type.
        Request request = buildPostRequest(url, param);
        request(request, callback, STRING_TYPE);
    }

    /**
     * 创建post请求
     */
    private Request buildPostRequest(String url, Boolean isSign, Map<String, Object> params) {
        return buildRequest(url, isSign, HttpMethodType.POST, params);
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
    private Request buildGetRequest(String url, Boolean isSign, Map<String, Object> param) {
        return buildRequest(url, isSign, HttpMethodType.GET, param);
    }

    /***
     * 创建请求
     */
    private Request buildRequest(String url, Boolean isSign, HttpMethodType methodType, Map<String, Object> params) {
        // The URL is set first so POST keeps it; the GET branch may replace it with one carrying
        // query parameters.
        Request.Builder builder = new Request.Builder().url(url);
        if (isSign) {
            // Whole seconds since the epoch, e.g. 1700000000999 ms gives "1700000000"; the same
            // string goes into the ts header and the signed text.
            String tsStr = String.valueOf(System.currentTimeMillis() / 1000);
            // The signed text is a fixed prefix followed by the timestamp, so the sign header
            // changes every second.
            String sign = "SIGN_SALT_PLACEHOLDER" + tsStr;
            builder.addHeader("ts", tsStr);
            // The header value is whatever MD5Utils.md5Decode32 returns for that text.
            builder.addHeader("sign", MD5Utils.md5Decode32(sign));

        }
        if (methodType == HttpMethodType.POST) {
            GNMSLog.d(TAG, "http post url:" + url + "    params:" + params.toString());
            RequestBody body = builderFormData(params);
            builder.post(body);
        } else if (methodType == HttpMethodType.GET) {
            GNMSLog.d(TAG, "http get url:" + url);
            // Non-empty params go into the query string; without them the URL stays as given.
            builder.url(params == null || params.isEmpty() ? url : buildUrlParams(url, params));
            builder.get();
        }
        return builder.build();
    }

    /***
     * 创建请求
     */
    private Request buildRequest(String url, HttpMethodType methodType, JSONArray params) {
        Request.Builder builder = new Request.Builder().url(url);
        // Either method type yields a POST carrying the array's JSON text; callers here only pass
        // POST.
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
        // Fields are added in the map's iteration order; a null map gives an empty form body and a
        // null value an empty field.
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
            // A null map becomes an empty one so the loop below just does nothing.
            map = new HashMap(1);
        }

        StringBuilder sb = new StringBuilder();

        // Each entry is written as key=value followed by &, keys and values as given; e.g. {a=1,
        // b=null} builds "a=1&b=&".
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue().toString());
            sb.append("&");
        }

        String s = sb.toString();
        // Drops the trailing separator, turning "a=1&b=&" into "a=1&b=".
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
        // enqueue returns at once; onFailure or onResponse later runs on an OkHttp worker thread.
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellations arrive here and are forwarded with
                // their IOException.
                GNMSLog.e(TAG, "requestFailed");
                callbackRequestFailed(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {//回调的方法执行在子线程。
                    try {
                        // string() and bytes() read and close the whole body; images come as bytes.
                        // A null body throws inside the try and is reported as failure.
                        Object s = type == IMAGE_TYPE ? response.body().bytes() : response.body().string();
                        callbackSuccess((BaseHttpCallback) callback, s);
                    } catch (Exception e) {
                        // Errors while reading the body reach the callback as the exception rather
                        // than escaping to OkHttp.
                        callbackRequestFailed(callback, e);
                    }
                } else {
                    // The unread body is closed to release the connection; code() still works
                    // after closing.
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
        // Posted to the main-looper Handler, so onRequestFailed runs on the UI thread after this
        // method returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // e is the IOException or read error on failure, and null for any unsuccessful
                // HTTP status, so the status code itself is not passed on.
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
        // t is the raw response text, or the bytes of an image; the unchecked cast at the call
        // site lets it through whatever T is.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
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

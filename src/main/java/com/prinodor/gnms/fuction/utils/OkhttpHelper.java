/*
 * Singleton around one OkHttpClient that builds GET, form-POST and JSON-POST requests and sends
 * them asynchronously. Public get/post/getImage methods go through
 * buildGetRequest/buildPostRequest to a buildRequest overload, then into request(). request()
 * retries network failures and parses a successful body into the callback's generic type, or
 * decodes it to a Bitmap. Each outcome is posted to the main thread through mHandler. The retry
 * counter tryCount is one field on the shared instance: every request() call increments it, and
 * every delivered success or failure resets it to 0.
 */
package com.prinodor.gnms.fuction.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.prinodor.gnms.base.GNMSLog;
import com.prinodor.gnms.callback.BaseHttpCallback;
import com.prinodor.gnms.fuction.exception.HttpException;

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

public class OkhttpHelper {
    private static String TAG = "GNMSDK";
    /**
     * 超时时间
     */
    private static final int CONNECT_TIMEOUT = 10;
    /**
     * Together with the connect timeout, these values configure the single client built in the
     * constructor, so they apply to every request sent through this helper.
     */
    private static final int READ_TIMEOUT = 10;
    private static final int WRITE_TIMEOUT = 30;

    /**
     * Selects how onResponse treats a successful body: STRING_TYPE parses it as JSON with Gson,
     * and IMAGE_TYPE decodes its bytes into a Bitmap.
     */
    private static final int STRING_TYPE = 1;
    private static final int IMAGE_TYPE = 2;

    /**
     * Compared against the status of unsuccessful responses in onResponse, where all three token
     * codes and every other error status end in the same failure callback with a null exception.
     */
    private static final int TOKEN_ERROR = 402;
    private static final int TOKEN_EXPIRE = 403;
    private static final int TOKEN_MISSING = 401;

    /**
     * Content type for the bodies built from a JSONArray or a raw String.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private enum HttpMethodType {
        GET, POST
    }

    /**
     * Created lazily on the first getInstance call.
     */
    private static OkhttpHelper mInstance;


    /**
     * 之前发送的错误请求次数
     */
    private int tryCount;
    /**
     * 允许最大的尝试次数
     */
    private int maxTryCount = 2;

    /**
     * Built once in the constructor and reused by every call, so all requests share its timeouts
     * and its connection pool.
     */
    private OkHttpClient mHttpClient;
    /**
     * Bound to the main looper, so onSuccess and onRequestFailed always run on the UI thread,
     * never on OkHttp's background threads.
     */
    private Handler mHandler;

    private OkhttpHelper() {
        mHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that concurrent first calls cannot each create a separate instance and
     * client.
     */
    public synchronized static OkhttpHelper getInstance() {
        if (mInstance == null) {
            mInstance = new OkhttpHelper();
        }
        return mInstance;
    }

    /**
     * The callback's type must be Bitmap; any other type reaches onRequestFailed with an
     * HttpException once the response arrives.
     */
    public <T> void getImage(String url, Boolean withSign, Map<String, Object> param,
                             BaseHttpCallback<T> callback) {
        Request request = buildGetRequest(url, withSign, param);
        request(request, callback, IMAGE_TYPE);
    }

    public <T> void getImage(String url, BaseHttpCallback<T> callback) {
        getImage(url, false, null, callback);
    }


    public <T> void get(String url, Boolean withSign, Map<String, Object> param,
                        BaseHttpCallback<T> callback) {
        Request request = buildGetRequest(url, withSign, param);
        request(request, callback, STRING_TYPE);
    }

    /**
     * Never signs the request; the map becomes the query string.
     */
    public <T> void get(String url, Map<String, Object> param,
                        BaseHttpCallback<T> callback) {
        Request request = buildGetRequest(url, false, param);
        request(request, callback, STRING_TYPE);
    }

    /**
     * With no parameters, buildUrlParams still appends a bare "?": a base URL ending "/task/" is
     * requested as "/task/?".
     */
    public <T> void get(String url, BaseHttpCallback<T> callback) {
        get(url, null, callback);
    }

    /**
     * Sends the map as a form-encoded body, without sign headers.
     */
    public <T> void post(String url, Map<String, Object> param,
                         BaseHttpCallback<T> callback) {
        Request request = buildPostRequest(url, false, param);
        request(request, callback, STRING_TYPE);
    }

    /**
     * The array's JSON text becomes an application/json body.
     */
    public <T> void post(String url, JSONArray param,
                         BaseHttpCallback<T> callback) {
        Request request = buildPostRequest(url, param);
        request(request, callback, STRING_TYPE);
    }

    public <T> void post(String url, String param,
                         BaseHttpCallback<T> callback) {
        Request request = buildPostRequest(url, param);
        request(request, callback, STRING_TYPE);
    }

    private Request buildPostRequest(String url, Boolean withSign, Map<String, Object> params) {
        return buildRequest(url, withSign, HttpMethodType.POST, params);
    }

    private Request buildPostRequest(String url, JSONArray params) {
        return buildRequest(url, HttpMethodType.POST, params);
    }

    private Request buildPostRequest(String url, String params) {
        return buildRequest(url, HttpMethodType.POST, params);
    }


    private Request buildGetRequest(String url, Boolean withSign, Map<String, Object> param) {
        return buildRequest(url, withSign, HttpMethodType.GET, param);
    }

    private Request buildRequest(String url, Boolean withSign, HttpMethodType methodType, Map<String, Object> params) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        if (withSign) {
            // ts is the current Unix time in whole seconds, and the same value is sent as a header
            // and mixed into the signature.
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            String signText = "SIGN_SALT_PLACEHOLDER" + ts;// sign = md5(salt + ts)
            builder.addHeader("ts", ts);
            // The sign header is the 32-character MD5 of the fixed salt joined with ts, so both
            // headers must come from the same ts.
            builder.addHeader("sign", MD5Utils.md5Decode32(signText));
        }

        if (methodType == HttpMethodType.POST) {
            GNMSLog.d(TAG, "http post url:" + url + "    params:" + params.toString());
            RequestBody body = builderFormData(params);
            builder.post(body);
        } else if (methodType == HttpMethodType.GET) {
            // The first builder.url call is replaced here by the URL that carries the query
            // string.
            String urlParam = buildUrlParams(url, params);
            GNMSLog.d(TAG, "http get url:" + urlParam);
            builder.url(urlParam);
            builder.get();
        }
        return builder.build();
    }

    private Request buildRequest(String url, HttpMethodType methodType, JSONArray params) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        if (methodType == HttpMethodType.POST) {
            GNMSLog.d(TAG, "http post url:" + url + "    params:" + params.toString());
            // The body is the array's serialized JSON text, sent with the JSON media type.
            RequestBody body = RequestBody.create(JSON, params.toString());
            builder.post(body);
        } else if (methodType == HttpMethodType.GET) {
            GNMSLog.d(TAG, "http post url:" + url + "    params:" + params.toString());
            RequestBody body = RequestBody.create(JSON, params.toString());
            builder.post(body);
        }
        return builder.build();
    }

    private Request buildRequest(String url, HttpMethodType methodType, String params) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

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

    /**
     * A null map yields an empty form body, and a null value is sent as an empty string under its
     * key.
     */
    private RequestBody builderFormData(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entity : params.entrySet()) {
                builder.add(entity.getKey(), entity.getValue() == null ? "" : entity.getValue().toString());
            }
        }
        return builder.build();
    }


    /**
     * Joins the entries as key=value pairs separated by "&", in the map's iteration order, which
     * is unspecified for a HashMap. For example, {opid=5} with ".../task/" gives
     * ".../task/?opid=5", and with ".../task/?a=1" gives ".../task/?a=1&opid=5".
     */
    private String buildUrlParams(String url, Map<String, Object> params) {
        if (params == null) params = new HashMap<>(1);

        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, Object> entity : params.entrySet()) {
            String v = entity.getValue() == null ? "" : entity.getValue().toString();
            sb.append(entity.getKey())
                    .append("=")
                    .append(v);
            sb.append("&");
        }

        String param = sb.toString();
        // Drops the single trailing "&" left by the loop; an empty map leaves param as the empty
        // string.
        if (param.endsWith("&")) {
            param = param.substring(0, param.length() - 1);
        }

        // A "?" only at index 0 counts as absent, so such a URL gets a second "?".
        if (url.indexOf("?") > 0) {
            url = url + "&" + param;
        } else {
            url = url + "?" + param;
        }
        return url;
    }

    /**
     * Raising this allows more retries of network failures; the check is tryCount <= maxTryCount.
     */
    public void setMaxTryCount(int maxTryCount) {
        this.maxTryCount = maxTryCount;
    }

    /**
     * Each call, first attempt or retry, increments tryCount before enqueueing. With the default
     * maxTryCount of 2, attempts run at tryCount 1, 2 and 3, and the third failure (3 > 2) is
     * reported, so a request is tried three times in total.
     */
    private <T> void request(final Request request, final BaseHttpCallback<T> callback, final int type) {
        tryCount = tryCount + 1;
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only IOException failures are retried, and the same Request object is resent;
                // HTTP error statuses arrive in onResponse and are never retried.
                if (tryCount <= maxTryCount) {
                    // 多次请求
                    GNMSLog.e(TAG, "requestFailed and try again");
                    request(request, callback, type);
                } else {
                    GNMSLog.e(TAG, "requestFailed");
                    // 达到最大尝试次数
                    callbackRequestFailed(callback, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The target type is taken from the callback object through
                    // YZUtils.getGenericsType, and it decides both how the body is parsed and
                    // whether the image path accepts it.
                    Class<T> clazz = YZUtils.getGenericsType(callback);
                    GNMSLog.d(TAG, "class type:" + clazz);

                    // A body that fails to read, or a wrong image type, is reported as a failure.
                    try {
                        switch (type) {
                            case STRING_TYPE: {
                                // Reads the whole body into memory before Gson parses it into
                                // clazz.
                                String result = response.body().string();
                                T data = GsonUtils.toBean(result, clazz);
                                callbackSuccess(callback, data);
                                break;
                            }
                            case IMAGE_TYPE: {
                                // Compares class names, so only a callback typed exactly as Bitmap
                                // passes.
                                if (clazz.getName().equals(Bitmap.class.getName())) {
                                    byte[] bt = response.body().bytes();
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
                                    callbackSuccess(callback, (T)bitmap);
                                } else {
                                    throw new HttpException("func getImage'T should be Bitmap,but is not!");
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Read errors, Gson failures and the HttpException above all become a
                        // single failure callback, which also resets tryCount.
                        callbackRequestFailed(callback, e);
                    }
                } else {
                    // Closing releases the connection; after that only the status code is read,
                    // which needs no body.
                    response.close();
                    if (response.code() == TOKEN_ERROR
                            || response.code() == TOKEN_EXPIRE
                            || response.code() == TOKEN_MISSING) {
                        // token 错误、失效或缺失
                        callbackRequestFailed(callback, null);
                    } else {
                        // 其它错误
                        callbackRequestFailed(callback, null);
                    }
                }
            }
        });

    }

    /**
     * Resets the shared counter so the next request starts from zero attempts, then hands the
     * exception, possibly null, to the callback on the main thread.
     */
    private void callbackRequestFailed(final BaseHttpCallback callback, final Exception e) {
        tryCount = 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRequestFailed(e);
            }
        });
    }

    /**
     * Also resets tryCount before posting the parsed value to the main thread, so a success ends
     * the retry sequence just as a final failure does.
     */
    private <T> void callbackSuccess(final BaseHttpCallback<T> callback, final T t) {
        tryCount = 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(t);
            }
        });
    }
}

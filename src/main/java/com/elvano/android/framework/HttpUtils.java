/*
 * Sends form POST requests asynchronously through OkHttp and reports each outcome on the main
 * thread. send turns RequestParams into a form body in insertion order, derives a client with the
 * current BCoreHttp.mTimeout from one shared base client, and enqueues the call; deliver then
 * posts onSuccess with the body, or onFailure with an HttpException and text. A bad URL, a network
 * error, a non-2xx status and a body read error each end in onFailure.
 */
package com.elvano.android.framework;

import android.os.Handler;
import android.os.Looper;

import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.bcore.base.BCoreHttp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 类描述：异步网络请求，参数作为表单提交；超时取 BCoreHttp.mTimeout；
 * 结果在主线程回调 onSuccess(返回内容) 或 onFailure
 */
public class HttpUtils {

    /** One connection pool and dispatcher for every request; each request sets its own timeouts. */
    private static final OkHttpClient sClient = new OkHttpClient();

    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        Request request;
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] pair : params.getBodyParams()) {
                // Null values become "" so each pair gives the form builder a string.
                form.add(pair[0], pair[1] == null ? "" : pair[1]);
            }
            // Request.Builder.url throws IllegalArgumentException for an unparsable url, which the
            // catch below handles.
            request = new Request.Builder().url(url).method(method.name(), form.build()).build();
        } catch (IllegalArgumentException e) {
            // a malformed url fails like any other request: through the callback
            deliver(callBack, new HttpException(e), String.valueOf(e.getMessage()), false);
            return;
        }
        // mTimeout is read here on each call, so a change to it takes effect from the next send.
        OkHttpClient client = sClient.newBuilder()
                .connectTimeout(BCoreHttp.mTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(BCoreHttp.mTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(BCoreHttp.mTimeout, TimeUnit.MILLISECONDS).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callBack, new HttpException(e), e.toString(), false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status is checked, so a non-2xx response still
                    // hands its text to onFailure.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(callBack, null, body, true);
                    } else {
                        deliver(callBack, new HttpException(response.code(), response.message()), body, false);
                    }
                } catch (IOException e) {
                    deliver(callBack, new HttpException(e), e.toString(), false);
                } finally {
                    // Closes the response on every path, including a failed body read.
                    response.close();
                }
            }
        });
    }

    private static void deliver(final RequestCallBack<String> callBack, final HttpException error,
                                final String text, final boolean success) {
        // Every outcome, including a url error found before any network work, reaches the callback
        // asynchronously on the main thread and never inside send.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callBack.onSuccess(text);
                } else {
                    callBack.onFailure(error, text);
                }
            }
        });
    }
}

/*
 * Uploads the events that DataHandler stores, on a schedule. start sets the context and the
 * regional endpoint and starts a daemon Timer. Each tick, upload reads up to 50 of the oldest
 * events, posts them as JSON with the SDK version and device info, and deletes them only when the
 * server answers code 0, so a failed batch is retried on the next tick. pauseTimer cancels the
 * timer; stopTimer also sets stopped, which blocks reStartTimeReport; startTimeReport changes the
 * interval and restarts. httpRequest is an unrelated asynchronous GET helper that shares the same
 * OkHttpClient.
 */
package com.elvano.analysis.internal;

import android.content.Context;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.callback.OnHttpRequestCallback;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：定时把本地保存的事件上报到所在区域的统计服务器，服务器收下后删除
 */
public class ReportHandler {

    private static final String TAG = "ReportHandler";
    private static final String URL_FOREIGN = "https://analysis-global.example/api/v1/report";
    private static final String URL_CHINA = "https://analysis-cn.example/api/v1/report";
    /** 默认上报间隔（秒）与每次最多上报的条数 */
    private static final long DEFAULT_SECONDS = 10;
    private static final int BATCH = 50;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Caps the connect phase and each read of an upload or GET at 10 seconds, so a tick cannot
     * hang indefinitely on a stalled socket.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS).build();
    private Context mContext;
    private String url;
    private long seconds = DEFAULT_SECONDS;
    /**
     * Non-null only while an upload schedule exists; startTimer uses it to avoid scheduling twice.
     */
    private Timer timer;
    /** stopTimer 之后只有 startTimeReport 能再开始 */
    private boolean stopped;

    private static final ReportHandler mInstance = new ReportHandler();

    public static ReportHandler getInstance() {
        return mInstance;
    }

    public synchronized void start(Context context, boolean isForeign) {
        mContext = context;
        // If a timer is already running, startTimer returns unchanged, but the next tick still
        // uses this new url.
        url = isForeign ? URL_FOREIGN : URL_CHINA;
        startTimer();
    }

    /**
     * 设置上报间隔（秒）并重新开始定时上报；不是正整数时保持原间隔
     */
    public synchronized void startTimeReport(String timeInfo) {
        try {
            // Example: " 30 " becomes 30 seconds. "0", "-5", "abc" and null all keep the old
            // interval; null fails in trim and is caught.
            long value = Long.parseLong(timeInfo.trim());
            if (value > 0) {
                seconds = value;
            }
        } catch (Exception e) {
            AnalysisLog.w(TAG, "invalid time: " + timeInfo);
        }
        stopped = false;
        // startTimer does nothing while a timer exists, so without this cancel the new interval
        // would never take effect.
        pauseTimer();
        startTimer();
    }

    public synchronized void reStartTimeReport() {
        if (!stopped) {
            startTimer();
        }
    }

    public synchronized void pauseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void stopTimer() {
        stopped = true;
        pauseTimer();
    }

    private void startTimer() {
        // A null context means start has not been called yet, so no schedule is created.
        if (mContext == null || timer != null) {
            return;
        }
        AnalysisLog.d(TAG, "report every " + seconds + "s");
        // Daemon thread, so a pending schedule never keeps the process alive.
        timer = new Timer("analysis-report", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                upload();
            }
        }, seconds * 1000, seconds * 1000);
    }

    /**
     * POST {"sdk_version", "device", "events":[...]}；服务器答 {"code":0} 时删除这些事件
     */
    private void upload() {
        List<InternalInfo> list = DataHandler.getInstance().query(BATCH);
        if (list.isEmpty()) {
            return;
        }
        try {
            JSONArray events = new JSONArray();
            for (InternalInfo info : list) {
                JSONObject event = new JSONObject();
                event.put("event_id", info.getEventId());
                event.put("event_label", info.getEventLabel());
                // The description goes out under the key "desc". With org.json, putting a null
                // value removes the key, so null fields are simply absent from the event.
                event.put("desc", info.getDescription());
                event.put("stack", info.getStack());
                event.put("extra", info.getExtra());
                event.put("time", info.getTime());
                events.put(event);
            }
            JSONObject body = new JSONObject();
            body.put("sdk_version", AnalysisSDK.getInstance().getVersion());
            // getDeviceInfo must return JSON object text; otherwise the JSONException is caught
            // below and the batch stays stored.
            body.put("device", new JSONObject(AnalysisSDK.getInstance().getDeviceInfo(mContext)));
            body.put("events", events);
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
            try (Response response = client.newCall(request).execute()) {
                String answer = response.body() == null ? "" : response.body().string();
                // A non-JSON answer throws and is logged as a failure. A missing "code" defaults
                // to -1 and counts as refused, so the events are kept.
                if (response.isSuccessful() && new JSONObject(answer).optInt("code", -1) == 0) {
                    // The list is sorted by id, so the last entry has the largest id. Example: a
                    // batch with ids 7 to 56 deletes id <= 56, while events saved during the
                    // request get higher ids and survive.
                    DataHandler.getInstance().deleteUpTo(list.get(list.size() - 1).getId());
                    AnalysisLog.d(TAG, "reported " + list.size());
                } else {
                    AnalysisLog.w(TAG, "report refused: " + response.code() + " " + answer);
                }
            }
        } catch (Exception e) {
            AnalysisLog.w(TAG, "report failed: " + e);
        }
    }

    /**
     * GET（后台线程），回调得到响应内容，失败时为 ""
     */
    public void httpRequest(String url, Map<String, String> headers, final OnHttpRequestCallback callback) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            // headers must be non-null. An invalid url or header raises IllegalArgumentException
            // here, and the callback then gets "" synchronously on the caller's thread.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            callback.onResult("");
            return;
        }
        // enqueue returns immediately, and the callbacks run on an OkHttp dispatcher thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AnalysisLog.w(TAG, "httpRequest failed: " + e);
                callback.onResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status gives "". The body is read in full before close releases the
                // connection.
                String result = response.isSuccessful() && response.body() != null ? response.body().string() : "";
                response.close();
                callback.onResult(result);
            }
        });
    }
}

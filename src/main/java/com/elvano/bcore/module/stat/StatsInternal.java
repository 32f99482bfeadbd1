/*
 * Sends SDK-side statistics to AnalysisSDK from typed arguments: plain events, funnel events and a
 * once-per-install event, plus pass-through control of timed reporting. Plain and funnel reports
 * go through getParams, which merges the caller's params over AnalysisSDK's device info and sends
 * the result as the extra JSON text. reportMelleRelFunnel chains events through lastEvent before
 * it delegates to reportFunnel. The open flag gates report, reportFunnel and startTimerReport
 * only.
 */
package com.elvano.bcore.module.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.utils.EncryptUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@SuppressWarnings("unchecked")
public class StatsInternal {

    private boolean open = true;

    /**
     * Kept in encoded form; the report overload without a label parameter passes it through
     * EncryptUtils.deBase64fromString.
     */
    private String eventLabel = "U3VwZXJTREs=";
    /** 上一个游戏关键事件ID */
    private String lastEvent = "";

    private StatsInternal() {
    }

    private static class InstanceImpl {
        private static final StatsInternal mInstance = new StatsInternal();
    }

    public static StatsInternal getInstance() {
        return InstanceImpl.mInstance;
    }

    public void open(boolean open) {
        BCoreLog.d("open: " + open);
        this.open = open;
    }

    /**
     * 漏斗型事件上报
     * @param eventId 事件ID
     * @param depth   事件次序
     * @param desc   事件内容
     * @param params 事件参数
     */
    public void reportMelleRelFunnel(String eventId, String depth, String desc, Map<String, String> params) {
        // A null params map skips the report entirely and leaves lastEvent unchanged. Otherwise
        // the caller's map is changed in place: sdk_type, last_event and depth are written into it
        // and overwrite keys of the same name.
        if (params != null) {
            params.put("sdk_type", "mellerel");
            params.put("last_event", lastEvent);
            params.put("depth", depth);
            // lastEvent is replaced before the send, so for ids A and then B, B carries last_event
            // A even if open was false and A was not sent.
            lastEvent = eventId;
            reportFunnel(eventId, desc, params);
        }
    }

    public void reportFunnel(String eventId, String desc, Map<String, String> params) {
        BCoreLog.d("reportFunnel");
        if (!open) {
            BCoreLog.d("reportFunnel closed");
        } else {
            BCoreLog.v(eventId + ", eventLabel = mellerel_funnel" + params);

            // timestamp, in whole seconds, and createtime_local are also written into the caller's
            // map.
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("createtime_local",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
            String extra = getParams(params);
            // The label is always mellerel_funnel, whatever params hold.
            AnalysisSDK.getInstance().reportEventFunnel(eventId, "mellerel_funnel", desc, extra);
            BCoreLog.d("report end");
        }
    }

    public void report(String eventId, String desc, String stack, Map<String, String> params) {
        BCoreLog.d("report");
        if (!open) {
            BCoreLog.d("report closed");
        } else {
            BCoreLog.v(eventId + ", " + desc + ", " + stack + ", " + params);
            String extra = getParams(params);
            AnalysisSDK.getInstance().reportEvent(eventId, EncryptUtils.deBase64fromString(eventLabel), desc, stack,
                    extra);
            BCoreLog.d("report end");
        }
    }

    /**
     * The eventLabel parameter shadows the field and goes through the same decoder, so callers
     * must pass it in that encoded form.
     */
    public void report(String eventId, String desc, String stack, String eventLabel, Map<String, String> params) {
        BCoreLog.d("report");
        if (!open) {
            BCoreLog.d("report closed");
        } else {
            BCoreLog.v(eventId + ", " + desc + ", " + stack + ", " + params);
            String extra = getParams(params);
            AnalysisSDK.getInstance().reportEvent(eventId, EncryptUtils.deBase64fromString(eventLabel), desc, stack,
                    extra);
            BCoreLog.d("report end");
        }
    }

    private String getParams(Map<String, String> params) {
        // Empty device info starts from an empty JSON object; otherwise JsonUtils parses it.
        // Params are put afterwards, so a param with the same key as a device field replaces that
        // field.
        String deviceInfo = AnalysisSDK.getInstance().getDeviceInfo(StatsModule.getInstance().getActivity());
        JSONObject json;
        if (TextUtils.isEmpty(deviceInfo)) {
            json = new JSONObject();
        } else {
            json = JsonUtils.parseObject(deviceInfo);
        }
        BCoreLog.v("report extra: " + json.toString());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        }
        return json.toJSONString();
    }

    /**
     * 启动定时器上报
     */
    public void startTimerReport(String timeInfo) {
        if (!open) {
            BCoreLog.d("report closed");
        } else {
            AnalysisSDK.getInstance().startTimerReport(timeInfo);
        }
    }

    /**
     * 恢复定时器上报
     */
    public void resumeTimerReport() {
        // Resume, stop and pause go straight to AnalysisSDK without checking open.
        AnalysisSDK.getInstance().resumeTimerReport();
    }

    /**
     * 停止定时器上报
     */
    public void stopTimerReport() {
        AnalysisSDK.getInstance().stopTimerReport();
    }

    /**
     * 暂停定时器上报
     */
    public void pauseTimerReport() {
        AnalysisSDK.getInstance().pauseTimerReport();
    }

    /**
     * 首次打开才上报
     */
    public void firstOpen(Context context) {
        // The isFirst flag in the supconfig preferences defaults to true and is set false only
        // after reportEvent returns without throwing. Any failure leaves it true, so the next call
        // tries again; apply writes asynchronously.
        SharedPreferences prefs = context.getSharedPreferences("supconfig", Context.MODE_PRIVATE);
        boolean isFirst = prefs.getBoolean("isFirst", true);
        BCoreLog.d("report is first:" + isFirst);
        if (isFirst) {
            try {
                String deviceInfo = AnalysisSDK.getInstance().getDeviceInfoForBehavior(context);
                org.json.JSONObject deviceInfoObj = new org.json.JSONObject(deviceInfo);
                deviceInfoObj.put("event_type", "3");
                BCoreLog.d("report 数据上报: 第一次安装：" + deviceInfoObj);
                AnalysisSDK.getInstance().reportEvent("mellerel", "9527", deviceInfoObj.toString());

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isFirst", false);
                editor.apply();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Turns game-side calls, each a map of keys to values, into event reports sent through the
 * AnalysisSDK singleton, plus a network probe report and an HTTP DNS lookup.
 * StatsModule.callFunction hands a function name and the map to ClassUtils.invoke with this
 * singleton as the target. Each reporting method reads event_id, event_label, desc, stack and
 * extra from the map. The open flag gates report, reportDataFunnel and reportCustomData, while
 * reportNetworkInfo and httpDNSParse ignore it. lastGameEvent chains funnel reports, and the
 * listener field carries the module callback into the asynchronous DNS result.
 */
package com.elvano.bcore.module.stat;

import android.text.TextUtils;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.callback.OnHttpDnsCallback;
import com.elvano.analysis.callback.OnNewNetConfigCallback;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.OnModuleListener;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class StatsExternal {
    /**
     * When false, report, reportDataFunnel and reportCustomData only log a warning and send
     * nothing; it starts true and changes only through open(boolean).
     */
    private boolean open = true;
    /** 上一个游戏关键事件ID */
    private String lastGameEvent = "";

    /**
     * Private so that the holder below creates the only instance.
     */
    private StatsExternal() {
    }

    /**
     * The JVM initializes this holder, and so creates mInstance, once, on the first getInstance
     * call.
     */
    private static class InstanceImpl {
        private static final StatsExternal mInstance = new StatsExternal();
    }

    public static StatsExternal getInstance() {
        return InstanceImpl.mInstance;
    }

    public void open(boolean open) {
        BCoreLog.d("open: " + open);
        this.open = open;
    }

    /**
     * 游戏接口，获取设备信息
     */
    public String getDeviceInfo(Map<String, Object> map) {
        // The map argument is not read; device info comes from AnalysisSDK for the activity held
        // by StatsModule.
        return AnalysisSDK.getInstance().getDeviceInfo(StatsModule.getInstance().getActivity());
    }

    /**
     * <pre>
     * 游戏接口，上报信息
     *      String eventId = map.get("event_id");
     *      String eventLabel = map.get("event_label");
     *      String desc = map.get("desc");
     *      String stack = map.get("stack");
     *      String data = map.get("extra");
     * </pre>
     */
    public void report(Map<String, Object> map) {
        BCoreLog.d("report");
        // A closed report returns after the warning without reading the map.
        if (!open) {
            BCoreLog.w("report closed");
        } else {
            BCoreLog.v(map + "");
            // event_id and event_label are both required; if either converts to empty text, the
            // event is dropped with a warning.
            String eventId = StringUtil.toString(map.get("event_id"));
            String eventLabel = StringUtil.toString(map.get("event_label"));
            BCoreLog.d("eventId: " + eventId + ", eventLabel: " + eventLabel);

            if (TextUtils.isEmpty(eventId)) {
                BCoreLog.w("report eventId is empty, please check");
            } else if (TextUtils.isEmpty(eventLabel)) {
                BCoreLog.w("report eventLabel is empty, please check");
            } else {
                String desc = "";
                String stack = "";
                String extra = "";
                // Each remaining entry is matched by key. desc, stack and extra are converted to
                // text, event_id and event_label were already read, and any other key is logged
                // and ignored. Missing keys stay empty, so {event_id: a, event_label: b} sends
                // desc, stack and extra as empty strings.
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        String key = entry.getKey();
                        if ("event_id".equals(key) || "event_label".equals(key)) {
                            continue;
                        } else if ("desc".equals(key)) {
                            desc = StringUtil.toString(entry.getValue());
                        } else if ("stack".equals(key)) {
                            stack = StringUtil.toString(entry.getValue());
                        } else if ("extra".equals(key)) {
                            extra = StringUtil.toString(entry.getValue());
                        } else {
                            BCoreLog.d("invalid key: " + key + ", " + entry.getValue());
                        }
                    }
                }

                BCoreLog.v("data: " + desc + ", " + stack + ", " + extra);
                // extra is passed on as unparsed text, unlike reportDataFunnel and
                // reportCustomData, which parse it as JSON.
                AnalysisSDK.getInstance().reportEvent(eventId, eventLabel, desc, stack, extra);
                BCoreLog.d("report end");
            }
        }
    }

    /**
     * 游戏接口，上报信息（漏斗型事件，extra 中自动添加 sdk_type、last_event、gameid、op_id 及时间）
     *
     * @param map event_id、event_label、desc、extra
     */
    public void reportDataFunnel(Map<String, Object> map) {
        BCoreLog.d("report");
        // Unlike report, this rejects a null or empty map before any key is read.
        if (!open) {
            BCoreLog.w("report closed");
        } else if (map == null || map.isEmpty()) {
            BCoreLog.w("report params is empty");
        } else {
            BCoreLog.v(map + "");
            String eventId = StringUtil.toString(map.get("event_id"));
            String eventLabel = StringUtil.toString(map.get("event_label"));
            String extra = StringUtil.toString(map.get("extra"));
            String desc = StringUtil.toString(map.get("desc"));
            BCoreLog.d("eventId: " + eventId + ", eventLabel: " + eventLabel);

            if (TextUtils.isEmpty(eventId)) {
                BCoreLog.w("report eventId is empty, please check");
            } else if (TextUtils.isEmpty(eventLabel)) {
                BCoreLog.w("report eventLabel is empty, please check");
            } else {
                // gameid and op_id come from ConfigHandler, not from the caller's map.
                String gameId = ConfigHandler.getInstance().getGameId();
                String opId = ConfigHandler.getInstance().getOpId();
                JSONObject json;
                try {
                    // extra must parse as a JSON object. If it does not, the JSONException is
                    // caught below, nothing is sent and lastGameEvent keeps its old value.
                    json = new JSONObject(extra);
                    BCoreLog.v("data: " + desc + " , extra:" + extra);
                    // Fixed keys overwrite same-named keys from the caller's extra. The caller's
                    // event_label goes into sdk_type, because reportEventFunnel always gets the
                    // label "mellerel_funnel".
                    json.put("sdk_type", eventLabel);
                    // Chains funnel events: for ids A and then B, A's extra carries the earlier
                    // last_event and B's carries A. lastGameEvent is replaced only after the
                    // preceding puts succeed.
                    json.put("last_event", lastGameEvent);
                    json.put("gameid", gameId);
                    json.put("op_id", opId);
                    lastGameEvent = eventId;

                    // Whole seconds since the epoch as text, e.g. 1234567 ms gives "1234";
                    // createtime_local is formatted in the device's default time zone.
                    json.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    json.put("createtime_local",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
                    // The caller's desc is sent as given, and the caller's extra goes out as text
                    // with the added keys merged in.
                    AnalysisSDK.getInstance().reportEventFunnel(eventId, "mellerel_funnel", desc, json.toString());
                    BCoreLog.d("report end");
                } catch (JSONException e) {
                    // Only the stack trace is printed; the caller gets no error signal.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports a custom event whose extra is flattened into a string map and tagged with game_id.
     * It needs yz_game_id from ConfigHandler as well as event_id and event_label; if any of them
     * is empty, the report is dropped with a warning.
     */
    public void reportCustomData(Map<String, Object> map) {
        BCoreLog.d("reportCustomData");
        if (!open) {
            BCoreLog.w("report closed");
        } else {
            BCoreLog.v(map + "");
            String eventId = StringUtil.toString(map.get("event_id"));
            String eventLabel = StringUtil.toString(map.get("event_label"));
            BCoreLog.d("eventId: " + eventId + ", eventLabel: " + eventLabel);
            String gameId = ConfigHandler.getInstance().getConfigInfo("yz_game_id", "");
            if (TextUtils.isEmpty(gameId)) {
                BCoreLog.w("reportCustomData gameId is empty, please check");
            } else if (TextUtils.isEmpty(eventId)) {
                BCoreLog.w("reportCustomData eventId is empty, please check");
            } else if (TextUtils.isEmpty(eventLabel)) {
                BCoreLog.w("reportCustomData eventLabel is empty, please check");
            } else {
                String desc = "";
                String stack = "";
                // Stays empty if the map has no extra key; in that case no game_id is added and an
                // empty map is sent.
                Map<String, String> extra = new HashMap<String, String>();
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        String key = entry.getKey();
                        if ("event_id".equals(key) || "event_label".equals(key)) {
                            continue;
                        } else if ("desc".equals(key)) {
                            desc = StringUtil.toString(entry.getValue());
                        } else if ("stack".equals(key)) {
                            stack = StringUtil.toString(entry.getValue());
                        } else if ("extra".equals(key)) {
                            try {
                                JSONObject jsonObj;
                                // extra may arrive as a JSONObject, which is used as is, as a
                                // String, which is parsed as JSON, or as any other object, whose
                                // toString is parsed. A null value ends the whole method with no
                                // report.
                                if (entry.getValue() != null && entry.getValue() instanceof JSONObject) {
                                    jsonObj = (JSONObject)entry.getValue();
                                } else if (entry.getValue() != null && entry.getValue() instanceof String) {
                                    String jsonStr = entry.getValue().toString();
                                    jsonObj = new JSONObject(jsonStr);
                                } else {
                                    if (entry.getValue() == null) {
                                        BCoreLog.d("extra is null");
                                        return;
                                    }
                                    String jsonStr = entry.getValue().toString();
                                    jsonObj = new JSONObject(jsonStr);
                                }
                                BCoreLog.d("extra json: " + jsonObj);
                                Iterator<String> iterator = jsonObj.keys();
                                while (iterator.hasNext()) {
                                    String extraKey = String.valueOf(iterator.next());
                                    BCoreLog.d("key: " + extraKey);
                                    // optString turns each value into text, so the number 3
                                    // becomes "3" and a nested object becomes its JSON text.
                                    String value = jsonObj.optString(extraKey);
                                    BCoreLog.d("value: " + value);
                                    extra.put(extraKey, value);
                                }
                                // game_id is put after the caller's keys, so it overwrites a
                                // game_id supplied by the caller.
                                extra.put("game_id", gameId);
                            } catch (Exception e) {
                                BCoreLog.d("extra can't cast to map:" + e.getMessage());
                                // A parse failure sets extra to null, so the check after the loop
                                // skips the report.
                                extra = null;
                            }
                        } else {
                            BCoreLog.d("invalid key: " + key + ", " + entry.getValue());
                        }
                    }
                }
                if (extra == null) {
                    BCoreLog.d("extra is null");
                } else {
                    // Unlike report, this passes the activity and the map form of extra to
                    // AnalysisSDK.
                    AnalysisSDK.getInstance()
                            .reportCustomData(StatsModule.getInstance().getActivity(), eventId, eventLabel, desc, stack,
                                    extra);
                    BCoreLog.d("report end");
                }
            }
        }
    }

    /**
     * <pre>
     * 游戏接口，上报网络信息
     *      String eventId = map.get("event_id");
     *      String eventLabel = map.get("event_label");
     *      extra: host、op_id、timeInterval（event_id 为 sdk 时）或 error
     * </pre>
     */
    public void reportNetworkInfo(Map<String, Object> map) {
        // Collects event_id, event_label and the parsed extra, then hands host, op_id and either
        // timeInterval or error to getNetwork, which reports asynchronously. The open flag is not
        // checked.
        BCoreLog.d("reportNetworkInfo map:" + map);
        String event_id = "";
        String event_label = "";
        // Read from ConfigHandler; unlike in reportCustomData, an empty value does not stop the
        // report.
        String gameId = ConfigHandler.getInstance().getConfigInfo("yz_game_id", "");
        try {
            Map<String, String> extra_game = new HashMap<String, String>();
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    String key = entry.getKey();
                    if ("event_id".equals(key)) {
                        event_id = StringUtil.toString(entry.getValue());
                    } else if ("event_label".equals(key)) {
                        event_label = StringUtil.toString(entry.getValue());
                    } else if ("extra".equals(key)) {
                        try {
                            JSONObject jsonObj;
                            // extra is handled as in reportCustomData: a JSONObject, a JSON string
                            // or another object's toString is accepted, and a null value returns
                            // with nothing sent.
                            if (entry.getValue() != null && entry.getValue() instanceof JSONObject) {
                                jsonObj = (JSONObject)entry.getValue();
                            } else if (entry.getValue() != null && entry.getValue() instanceof String) {
                                String jsonStr = entry.getValue().toString();
                                jsonObj = new JSONObject(jsonStr);
                            } else {
                                if (entry.getValue() == null) {
                                    BCoreLog.d("extra is null");
                                    return;
                                }
                                String jsonStr = entry.getValue().toString();
                                jsonObj = new JSONObject(jsonStr);
                            }
                            BCoreLog.d("extra json: " + jsonObj);
                            Iterator iterator = jsonObj.keys();
                            while (iterator.hasNext()) {
                                String extraKey = String.valueOf(iterator.next());
                                BCoreLog.d("key: " + extraKey);
                                String value = jsonObj.optString(extraKey);
                                BCoreLog.d("value: " + value);
                                extra_game.put(extraKey, value);
                            }
                        } catch (Exception e) {
                            BCoreLog.d("extra can't cast to map:" + e.getMessage());
                            extra_game = null;
                        }
                    } else {
                        BCoreLog.d("invalid key: " + key + ", " + entry.getValue());
                    }
                }
            }
            String host = extra_game.get("host");
            String op_id = extra_game.get("op_id");
            String timeInterval = "";
            String error = "";
            // An event_id of "sdk" takes timeInterval and leaves error empty; any other id takes
            // error and leaves timeInterval empty. A key that is missing from extra gives null
            // from the map.
            if ("sdk".equals(event_id)) {
                timeInterval = extra_game.get("timeInterval");
            } else {
                error = extra_game.get("error");
            }
            getNetwork(host, timeInterval, error, event_id, event_label, gameId, op_id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks AnalysisSDK for a network config for host and timeInterval. In the callback, it builds
     * the report from the network device info plus game_id, op_id and the returned info as
     * ping_info. The final parameters are captured by the anonymous callback.
     */
    private void getNetwork(String host, String timeInterval, String error, final String event_id,
            final String event_label, final String game_id, final String op_id) {
        BCoreLog.d("getNetwork: " + host + ", " + timeInterval + ", " + error + event_id + ", " + event_label);
        AnalysisSDK.getInstance()
                .getNewNetWorkConfig(StatsModule.getInstance().getActivity(), host, timeInterval,
                        new OnNewNetConfigCallback() {
                            @Override
                            public void onResult(String info) {
                                try {
                                    String extra = AnalysisSDK.getInstance().getDeviceInfoForNetwork(
                                            StatsModule.getInstance().getActivity());
                                    BCoreLog.d("reportNetworkInfo===" + extra);
                                    JSONObject obj = new JSONObject(extra);
                                    obj.put("game_id", game_id);
                                    obj.put("op_id", op_id);
                                    obj.put("ping_info", info);
                                    // error is added only when it is non-empty; both branches make
                                    // the same reportEvent call with empty desc and stack.
                                    if (!TextUtils.isEmpty(error)) {
                                        obj.put("error", error);
                                        AnalysisSDK.getInstance().reportEvent(event_id, event_label, "", "",
                                                obj.toString());
                                    } else {
                                        AnalysisSDK.getInstance().reportEvent(event_id, event_label, "", "",
                                                obj.toString());
                                    }
                                } catch (Exception e) {
                                    // On a failure, such as device info that is not JSON, the
                                    // trace is printed and no report is sent.
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /**
     * OD数据，获取DNS解析后数据
     */
    private OnModuleListener listener;

    /**
     * Resolves host through AnalysisSDK's HTTP DNS and answers asynchronously through the module
     * listener under the name httpDNSParse. The listener is fetched again from StatsModule on each
     * call and stored in the field that the callback reads, so a newer call also replaces it for
     * callbacks still pending.
     */
    public void httpDNSParse(Map<String, Object> map) {
        this.listener = StatsModule.getInstance().getModuleListener();
        // Shared by the callback and the catch block; the result holds code, msg and, on success,
        // data.
        final JSONObject callBackResult = new JSONObject();
        try {
            BCoreLog.d("httpDNSParse map:" + map);
            String host = StringUtil.toString(map.get("host"));
            AnalysisSDK.getInstance().getHttpDNS(host, new OnHttpDnsCallback() {

                @Override
                public void onResult(String info) {
                    BCoreLog.d("httpDNSParse onResult:" + info);
                    if (!TextUtils.isEmpty(info)) {
                        try {
                            // Success sends code as the number 1, while both failure paths send
                            // the string "2".
                            callBackResult.put("code", 1);
                            callBackResult.put("msg", "DNS解析成功");
                            // If info is non-empty but not JSON, the exception is printed and the
                            // listener is not called.
                            JSONObject dataObj = new JSONObject(info);
                            callBackResult.put("data", dataObj);
                            listener.onModule(StatsModule.getInstance().getModuleName(), "httpDNSParse",
                                    callBackResult.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            callBackResult.put("code", "2");
                            callBackResult.put("msg", "DNS解析失败");
                            listener.onModule(StatsModule.getInstance().getModuleName(), "httpDNSParse",
                                    callBackResult.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Reached when reading the map or calling getHttpDNS throws, e.g. with a null map; the
            // listener is then told of the failure directly.
            ex.printStackTrace();
            try {
                callBackResult.put("code", "2");
                callBackResult.put("msg", "DNS解析失败");
                listener.onModule(StatsModule.getInstance().getModuleName(), "httpDNSParse", callBackResult.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Runs network probes that a server assigns to this app and reports the measured results back to
 * the server. init checks that Gson and okhttp are available, then fetches a task list and starts
 * each task through doCheck. doCheck sends a task to doPing or doHttp, each of which runs on its
 * own executor. Finished ping and http measurements are turned into ReportDataNew objects by
 * reportPingFactory or reportHttpFactory and sent by report. Tasks marked as repeating are kept in
 * taskData and counted down by a timer callback in startTimeCheck, which calls doCheck again
 * whenever a task's countdown runs out.
 */
package com.prinodor.gnms;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.prinodor.gnms.base.GNMSLog;
import com.prinodor.gnms.base.ReportHandler;
import com.prinodor.gnms.base.Tools;
import com.prinodor.gnms.bean.ConfigBean;
import com.prinodor.gnms.bean.HttpData;
import com.prinodor.gnms.bean.HttpData.DataBean;
import com.prinodor.gnms.bean.NetworkTraceBean;
import com.prinodor.gnms.bean.ReportDataNew;
import com.prinodor.gnms.callback.BaseHttpCallback;
import com.prinodor.gnms.callback.OnHttpRequestCallback;
import com.prinodor.gnms.fuction.executor.HttpExecutor;
import com.prinodor.gnms.fuction.executor.PingExecutor;
import com.prinodor.gnms.fuction.http.IDataPoolHandleImpl;
import com.prinodor.gnms.fuction.ping.NetPing;
import com.prinodor.gnms.fuction.ping.NetPing.LDNetPingListener;
import com.prinodor.gnms.fuction.ping.PingNetTraceRoute;
import com.prinodor.gnms.fuction.ping.PingNetTraceRoute.LDNetTraceRouteListener;
import com.prinodor.gnms.fuction.utils.GsonUtils;
import com.prinodor.gnms.fuction.utils.HttpUtils;
import com.prinodor.gnms.fuction.utils.OkhttpNetCheck;
import com.prinodor.gnms.fuction.utils.SharePreferenceTools;
import com.prinodor.gnms.fuction.utils.YZUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class GNMSDK {

    private static String TAG = "GNMSDK";

    private Context context;

    /**
     * Set from init and returned by isForeign(); nothing else in this class reads it.
     */
    private Boolean isForeign = false;

    private String version = "1.0.1";

    /**
     * Pipe-separated DNS server list from Tools.getDns; only the first entry is pinged, but the
     * whole string goes into ping reports.
     */
    private String DNSIP;
    /**
     * Average round trip of the ping to the first DNS server, truncated to an int; stays 0 until
     * that ping finishes, so earlier ping reports carry 0.
     */
    private int dnsTime ;

    /**
     * Becomes true only when the task request returns code 0; report() drops every report while it
     * is false.
     */
    private boolean isInit = false;
    private Boolean isCancel = false;

    private String gameId;
    private String opId;
    private HttpExecutor httpExecutor;

    /**
     * When true, doCheck returns at once, which blocks both new tasks and timer-driven reruns.
     */
    private boolean isStop ;

    private PingExecutor pingExecutor;

    /**
     * Counts tasks started during the current init; it caps how many server tasks are handled.
     */
    private int taskNum = 0;

    /**
     * Holds only the repeating tasks (plan once == 0); the timer in startTimeCheck walks this list
     * and changes each plan's countdown fields in place.
     */
    private List<DataBean> taskData;

    /**
     * The holder class is loaded on first use, so the single instance is built lazily and the
     * JVM's class initialisation makes that creation thread safe.
     */
    public static GNMSDK getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private final static GNMSDK mInstance = new GNMSDK();
    }

    /**
     * Resets all per-session state before any check runs, so calling it again starts a fresh task
     * list and new executors. The callback is only invoked after the task request returns; if a
     * library check fails, it is never called.
     */
    public void init(Context context, String gameID, String opID,
                     Boolean isForeign, final OnHttpRequestCallback<String> callback) {
        this.isForeign = isForeign;
        this.gameId = gameID;
        this.opId = opID;
        this.context = context;
        taskData = new ArrayList<>();
        taskNum = 0;
        pingExecutor = new PingExecutor();
        httpExecutor = new HttpExecutor();
        // Once more than 50 stored entries exist, everything is cleared, which also forgets which
        // one-time-per-version tasks have already run.
        if(SharePreferenceTools.getSize(context)>50){
            SharePreferenceTools.clear(context);
        }
        isStop=false;
        DNSIP = Tools.getDns(context);
        dnsTime =0;
        // Each check must pass before anything starts: Gson, okhttp's Call, and okhttp's
        // EventListener with a callStart(Call) method, which the http timing relies on.
        if(!YZUtils.hasRequestMethod("com.google.gson.Gson","",null)){
            Log.w("gnms", "找不到gson 不启用gnms");
        }else if(!YZUtils.hasRequestMethod("okhttp3.Call","",null)){
            Log.w("gnms", "找不到okhttp 不启用gnms");
        }else if(!YZUtils.hasRequestMethod("okhttp3.EventListener","callStart",Call.class)){
            Log.w("gnms", "找不到okhttp 不启用gnms");
        }else{


        // Started before the task request, so the DNS ping usually finishes before the first ping
        // report reads dnsTime, though that is not guaranteed.
        getPingDNSTime();

            HttpUtils.getTask(context, gameID, opID, new OnHttpRequestCallback<HttpData>() {
            @Override
            public void onResult(HttpData result, int code) {
                if (code == 0) {
                    isInit = true;
                    if(result!=null && result.getData()!=null){
                        GNMSLog.d(TAG, result.toString());
                        callback.onResult("初始化成功", 0);
                        // The callback reports success before the tasks run. The cap is checked
                        // before each task, so the loop breaks only once taskNum reaches 11, which
                        // lets at most 11 tasks start.
                        for(DataBean bean : result.getData()){
                            if(taskNum> 10){
                                GNMSLog.d(TAG,"任务超过10条，不处理");
                                break;
                            }
                            // Entries without a plan or with id 0 are skipped and do not count
                            // towards the cap.
                            if(bean==null || bean.getPlan()==null || bean.getId()==0)continue;
                            int once = bean.getPlan().getOnce();
                            // once == 0 means a repeating task: it runs now and is then re-run by
                            // the timer.
                            if(once==0){
                                if(taskData!=null && bean.getPlan()!=null){
                                    int interval = bean.getPlan().getInterval();

                                    // The interval cannot go below 300. For example, a plan
                                    // interval of 120 is rewritten to 300 on the bean itself, so
                                    // the timer sees the clamped value.
                                    if(interval<300){
                                        interval = 300;
                                        bean.getPlan().setInterval(interval);
                                    }
                                    bean.getPlan().setGnms_left_time(interval);
                                    // The countdown starts at the full interval, and each
                                    // repeating task gets at most 30 timer-driven reruns.
                                    bean.getPlan().setGnms_left_count(30);
                                    taskData.add(bean);
                                    doCheck(bean);
                                    taskNum ++;
                                }
                            }else if(2==once){
                               String savedVersion = SharePreferenceTools.getString(context, bean.getId()+"") ;
                                if(TextUtils.isEmpty(savedVersion)){
                                    doCheck(bean);
                                    taskNum ++;
                                    SharePreferenceTools.saveString(context, bean.getId()+"", bean.getVersion());
                                }else if(!savedVersion.equals(bean.getVersion())){
                                    if(! TextUtils.isEmpty(bean.getVersion())){
                                        doCheck(bean);
                                        taskNum ++;
                                        SharePreferenceTools.saveString(context, bean.getId()+"", bean.getVersion());
                                    }
                                }

                            }else if(1==once){
                                doCheck(bean);
                                taskNum ++;
                            }


                        }
                        // The timer is only started when at least one repeating task was accepted.
                        if(taskData!=null&&taskData.size()>0){
                            startTimeCheck();
                        }
                    }

                } else {
                    isInit = false;
                    callback.onResult("初始化失败", code);
                }
            }
        });
       }
    }


    /**
     * Pings the first DNS server in the background with 3 packets, an interval of 1 and a packet
     * size of 64, following the argument order used in doPing, and keeps the average as dnsTime.
     */
    private void getPingDNSTime(){
        if(!TextUtils.isEmpty(DNSIP)){
            final String[]  dnsIps = DNSIP.split("\\|");
        if(dnsIps!=null && dnsIps.length>0 && pingExecutor!=null){
            pingExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    GNMSLog.e(TAG, "doDNSExecutor");

                    NetPing _netPinger = new NetPing(
                            new LDNetPingListener() {

                                @Override
                                public void OnNetPingFinished(String ip, String pingData) {
                                    GNMSLog.e(TAG, ip + "   \n" + pingData);
                                    // dnsTime is only overwritten when the ping output parses into
                                    // a non-empty map; on failure it keeps its earlier value.
                                    Map<String, String> pingMap = GsonUtils.toMaps(pingData);
                                    if(!TextUtils.isEmpty(pingData) && pingMap!=null && pingMap.size()!=0){
                                        dnsTime = String2int(pingMap.get("avg")) ;
                                    }

                                }

                            });
                    _netPinger.exec(dnsIps[0], "3", "1", "64");
                }
            });
        }
        }
    }

    /**
     * Task types other than exactly "ping" or "http", an empty target, or a missing config are all
     * silently ignored.
     */
    public void doCheck(DataBean bean){
        if(bean.getConfig() == null || isStop)return;
        if(!TextUtils.isEmpty(bean.getTarget())){
            if("ping".equals(bean.getType())){
                doPing(bean);
            }else if("http".equals(bean.getType())){
                doHttp(bean);
            }
        }
    }

    /**
     * The request itself gives no timing. The numbers come from okhttp's event listener data,
     * which getHttpTime reads once the request has finished.
     */
    private void doHttp(DataBean bean){
        GNMSLog.e(TAG, "doHttp");
        final ConfigBean configBean = bean.getConfig();
        final String target = bean.getTarget();
        final DataBean data = bean;
        if(httpExecutor!=null){
            httpExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    GNMSLog.e(TAG, "doHttpExecutor");
                    // The config path is added directly to the target, so the target must hold
                    // whatever separator the path needs.
                    String url;
                    if(TextUtils.isEmpty(data.getConfig().getPath())){
                        url = target;
                    }else{
                        url = target + data.getConfig().getPath();
                    }
                    // The request is always sent with an empty parameter map.
                    Map<String, Object> map = new HashMap<>();
                    // okhttp's HttpUrl.parse returns the canonical form used as the trace key; for
                    // a URL it cannot parse it returns null, which becomes the string "null".
                    String traceUrl = String.valueOf(okhttp3.HttpUrl.parse(url));
                    if(url.startsWith("http://") || url.startsWith("https://")){
                        // Only exactly lowercase "get" and "post" are sent; any other method
                        // produces no request and no report.
                        if ("get".equals(configBean.getMethod())) {
                            OkhttpNetCheck.getInstance().get(url, map, new BaseHttpCallback<String>() {
                                @Override
                                public void onRequestFailed(Exception e) {
                                    NetworkTraceBean ntData = getHttpTime(traceUrl);
                                    reportHttpFactory(data, ntData);



                                }

                                @Override
                                public void onSuccess(String s) {
                                    GNMSLog.e(TAG, "get:" + s);
                                    NetworkTraceBean ntData = getHttpTime(traceUrl);
                                    reportHttpFactory(data, ntData);

                                }

                            });
                        } else if ("post".equals(configBean.getMethod())) {
                            OkhttpNetCheck.getInstance().post(url, map, new BaseHttpCallback<String>() {
                                @Override
                                public void onRequestFailed(Exception e) {
                                    NetworkTraceBean ntData = getHttpTime(traceUrl);
                                    reportHttpFactory(data, ntData);


                                }

                                @Override
                                public void onSuccess(String s) {
                                    GNMSLog.e(TAG, "post:" + s);
                                    NetworkTraceBean ntData = getHttpTime(traceUrl);
                                    reportHttpFactory(data, ntData);

                                }

                            });
                        }
                    }else{
                        GNMSLog.e(TAG, "域名非法，不处理"+url);
                    }
                }
            });
        }

    }

    /**
     * Durations taken from the trace are clamped to zero or above, except the DNS lookup time,
     * which is copied as is. The dns_server value is read again here rather than taken from DNSIP.
     */
    private void reportHttpFactory(DataBean bean,NetworkTraceBean ntData) {
        ReportDataNew report = new ReportDataNew();
        if (bean != null) {
            report.setTarget(bean.getTarget());
            // Timestamp is in whole seconds.
            report.setTimestamp(System.currentTimeMillis() / 1000);
            report.setVersion(bean.getVersion());
            report.setTask_id(bean.getId());
        }
        report.setTag("collect_sdk_network_http_info");
        report.setDns_server(Tools.getDns(context));
        if (ntData != null) {
            if (ntData.getTraceItemList() != null && ntData.getTraceItemList().size() > 0) {
                try {
                    Long dns = ntData.getTraceItemList().get(NetworkTraceBean.TRACE_NAME_DNS);
                    report.setDns_lookup_time(dns != null ? dns.intValue() : 0);
                    report.setRemote_address(ntData.getIp());

                    Long tcp = ntData.getTraceItemList().get(NetworkTraceBean.TRACE_NAME_TCP_HANDSHAKE);
                    Long ssl = ntData.getTraceItemList().get(NetworkTraceBean.TRACE_NAME_SECURE_CONNECT);
                    Long allTime = ntData.getTraceItemList().get(NetworkTraceBean.TRACE_NAME_TOTAL);
                    Long transf_time = ntData.getTraceItemList().get(NetworkTraceBean.TRACE_NAME_TRANSFER_TIME);
                    Long down_time = ntData.getTraceItemList().get(NetworkTraceBean.TRACE_NAME_DOWNLOAD_TIME);
                    report.setTcp_handshake(tcp != null ? Math.max(tcp.intValue(), 0) : 0);
                    report.setSsl_handshake(ssl != null ? Math.max(ssl.intValue(), 0) : 0);

                    report.setTransfer_time(transf_time != null ? Math.max(transf_time.intValue(), 0) : 0);
                    report.setDown_time(down_time != null ? Math.max(down_time.intValue(), 0) : 0);
                    report.setTotal_time(allTime != null ? Math.max(allTime.intValue(), 0) : 0);
                    report.setStatus_code(ntData.getStatus());
                    report.setResponse_size(ntData.getDownloadSize());


                } catch (Exception e) {

                }
            }
        }
        report(report);
    }

    /**
     * Trace data is keyed by okhttp's canonical URL string. The entry is removed after it is read, so the
     * next request to the same URL starts with empty events.
     */
    private NetworkTraceBean getHttpTime(String traceUrl){
        // Each trace item is the cost between a start and an end event, as computed by
        // YZUtils.getEventCostTime from the recorded event map.
        NetworkTraceBean ntData = IDataPoolHandleImpl .getInstance().getNetworkTraceModel(traceUrl);
        Map<String, Long> events = ntData.getNetworkEventsMap();
        Map<String, Long> traceItems= ntData.getTraceItemList();
        traceItems.put(NetworkTraceBean.TRACE_NAME_TOTAL, YZUtils.getEventCostTime(events, NetworkTraceBean.CALL_START, NetworkTraceBean.CALL_END));
        traceItems.put(NetworkTraceBean.TRACE_NAME_DNS, YZUtils.getEventCostTime(events, NetworkTraceBean.DNS_START, NetworkTraceBean.DNS_END));
        traceItems.put(NetworkTraceBean.TRACE_NAME_SECURE_CONNECT, YZUtils.getEventCostTime(events, NetworkTraceBean.SECURE_CONNECT_START, NetworkTraceBean.SECURE_CONNECT_END));
        traceItems.put(NetworkTraceBean.TRACE_NAME_CONNECT, YZUtils.getEventCostTime(events, NetworkTraceBean.CONNECT_START, NetworkTraceBean.CONNECT_END));
        traceItems.put(NetworkTraceBean.TRACE_NAME_REQUEST_HEADERS, YZUtils.getEventCostTime(events, NetworkTraceBean.REQUEST_HEADERS_START, NetworkTraceBean.REQUEST_HEADERS_END));
        traceItems.put(NetworkTraceBean.TRACE_NAME_REQUEST_BODY, YZUtils.getEventCostTime(events, NetworkTraceBean.REQUEST_BODY_START, NetworkTraceBean.REQUEST_BODY_END));
        traceItems.put(NetworkTraceBean.TRACE_NAME_RESPONSE_HEADERS, YZUtils.getEventCostTime(events, NetworkTraceBean.RESPONSE_HEADERS_START, NetworkTraceBean.RESPONSE_HEADERS_END));
        traceItems.put(NetworkTraceBean.TRACE_NAME_RESPONSE_BODY, YZUtils.getEventCostTime(events, NetworkTraceBean.RESPONSE_BODY_START, NetworkTraceBean.RESPONSE_BODY_END));
        // TCP三次握手时间，由SSL耗时与连接耗时得出
        traceItems.put(NetworkTraceBean.TRACE_NAME_TCP_HANDSHAKE, YZUtils.getEventCostTime(traceItems, NetworkTraceBean.TRACE_NAME_SECURE_CONNECT, NetworkTraceBean.TRACE_NAME_CONNECT));
        // Transfer time spans from the start of request headers to the end of response headers.
        // Download time spans from the start of response headers to the end of the response body.
        traceItems.put(NetworkTraceBean.TRACE_NAME_TRANSFER_TIME, YZUtils.getEventCostTime(events, NetworkTraceBean.REQUEST_HEADERS_START, NetworkTraceBean.RESPONSE_HEADERS_END));
        traceItems.put(NetworkTraceBean.TRACE_NAME_DOWNLOAD_TIME, YZUtils.getEventCostTime(events, NetworkTraceBean.RESPONSE_HEADERS_START, NetworkTraceBean.RESPONSE_BODY_END));
        GNMSLog.e(TAG, "post:onRequestFailed" + traceUrl+" ALL list: "+IDataPoolHandleImpl.getInstance().getTraceModelMap());

        GNMSLog.e(TAG, "post:onRequestFailed" + traceUrl+" DNS time: "+traceItems.get(NetworkTraceBean.TRACE_NAME_DNS));
        GNMSLog.e(TAG, "post:onRequestFailed" + traceUrl+" ALL time: "+traceItems.get(NetworkTraceBean.TRACE_NAME_TOTAL));

        // Removing the entry keeps the pool from growing and keeps old events out of the next
        // request to the same URL.
        IDataPoolHandleImpl.getInstance().getTraceModelMap().remove(traceUrl);
        return ntData;
    }

    /**
     * Pings the target and, when enable_trace is "true", runs a traceroute after the ping
     * finishes. One report is sent once both are done.
     */
    private void doPing(DataBean bean) {
        final ConfigBean configBean = bean.getConfig();
        final String target = bean.getTarget();
        final DataBean data = bean;
        GNMSLog.e(TAG, "doPing");
        if(pingExecutor!=null){
        pingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GNMSLog.e(TAG, "doPingExecutor");
                NetPing _netPinger = new NetPing(
                        new LDNetPingListener() {

                            @Override
                            public void OnNetPingFinished(String ip, String pingData) {
                                //clear trace
                                GNMSLog.e(TAG, ip + "   \n" + pingData);
                                // The traceroute is one shared instance and traceStr is one shared
                                // field, so the text collected here belongs to whichever trace is
                                // running at the time.
                                if ("true".equals(configBean.getEnable_trace())) {
                                    traceStr = "";
                                    PingNetTraceRoute _traceRouter = PingNetTraceRoute.getInstance();
                                    _traceRouter.initListener(new LDNetTraceRouteListener() {

                                        @Override
                                        public void OnNetTraceUpdated(String log) {
                                            GNMSLog.e(TAG, log);
                                            traceStr += log;
                                        }

                                        @Override
                                        public void OnNetTraceFinished() {
                                            GNMSLog.e(TAG, "======================= \n" + traceStr);
                                            reportPingFactory(data, ip, pingData, traceStr);
                                        }
                                    });
                                    _traceRouter.startTraceRoute(target);
                                } else {
                                    reportPingFactory(data, ip, pingData, null);
                                }
                            }

                        });
                // Without package_num no ping is run and no report is sent for this task.
                if(!TextUtils.isEmpty(configBean.getPackage_num())){

                    try {
                        int num =  Integer.parseInt(configBean.getPackage_num());
                        // The packet count is capped at 60.
                        num = num>60?60:num;
                        int intervalTime =1;
                        if(!TextUtils.isEmpty(configBean.getInterval())){
                            intervalTime = Integer.parseInt(configBean.getInterval());
                            // When count times interval would exceed 60, the interval falls back
                            // to 1. For example, 20 packets at interval 5 gives 100, so the
                            // interval becomes 1; 10 packets at 5 gives 50 and stays 5.
                            intervalTime = num*intervalTime >60?1:intervalTime;
                        }


                        int packageSize = 64;
                        if(!TextUtils.isEmpty(configBean.getPackage_size())){
                            packageSize =  Integer.parseInt(configBean.getPackage_size());
                            // Packet size defaults to 64 and is capped at 64.
                            packageSize = packageSize>64?64:packageSize;
                        }

                        _netPinger.exec(target, num+"", intervalTime+"", packageSize+"");
                    }catch (Exception e){

                    }

                }
            }
        });
        }
    }

    /**
     * Collects traceroute output for the current trace. It is cleared in doPing before each trace
     * starts and passed to the report when the trace finishes.
     */
    String traceStr = "";

    private void reportPingFactory(DataBean bean, String ip, String pingData, String traceStr){

        // pingData is parsed into a string map. Its keys packetstransmitted, received, avg, min,
        // max and mdev supply the numbers below.
        Map<String, String> pingMap = GsonUtils.toMaps(pingData);
        ReportDataNew report = new ReportDataNew();
        if (bean != null) {
            report.setTarget(bean.getTarget());
            report.setTimestamp(System.currentTimeMillis() / 1000);
            report.setVersion(bean.getVersion());
            report.setTask_id(bean.getId());
            // The DNS time and server are only included when the task config sets enable_dns to
            // "true"; otherwise they are sent as 0 and an empty string.
            if(bean.getConfig() != null&& "true".equals(bean.getConfig().getEnable_dns())){
                report.setDns_lookup_time(dnsTime);
                report.setDns_server(DNSIP);
            }else{
                report.setDns_lookup_time(0);
                report.setDns_server("");
            }
        }
        report.setTag("collect_sdk_network_ping_info");
        report.setRemote_address(ip);
        report.setTrace_res(traceStr);
        if(!TextUtils.isEmpty(pingData) && pingMap!=null && pingMap.size()!=0){
            report.setPing_num(String2int(pingMap.get("packetstransmitted")));
            // Loss is a count, not a percentage. For example, 10 transmitted and 7 received gives
            // 3.
            report.setPing_loss(String2int(pingMap.get("packetstransmitted")) - String2int(pingMap.get("received")));
            report.setPing_avg(String2int(pingMap.get("avg")));
            report.setPing_min(String2int(pingMap.get("min")));
            report.setPing_max(String2int(pingMap.get("max")));
            // The med field carries the mdev value from the ping output.
            report.setPing_med(String2int(pingMap.get("mdev")));
        }
        report(report);
    }

    /**
     * Parses the value as a float and truncates it, so "23.7" becomes 23. Null or non-numeric
     * input is caught and gives 0.
     */
    public int String2int(String num){
        int i;
        try{
           float f =  Float.parseFloat(num);
           i = (int) f;
        }catch (Exception e){
            i = 0;
        }
        return i;
    }
    public Boolean isForeign() {
        return isForeign;
    }

    /**
     * Reports made before init's task request succeeds are dropped, not queued; the server reply
     * is only logged.
     */
    public void report(ReportDataNew report) {
        if (isInit) {
            HttpUtils.report(context, report, new OnHttpRequestCallback<String>() {
                @Override
                public void onResult(String result, int code) {
                    GNMSLog.e(TAG, result);
                }
            });
        }
    }

    public String getVersion() {
        return version;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    /**
     * Each onTime call is treated as 60 seconds elapsed. A task only counts down while the current
     * epoch-seconds time is strictly between its plan's start_time and end_time.
     */
    private void startTimeCheck(){

        ReportHandler.getInstance().startTimeReport(taskData, new ReportHandler.DoTaskByTime() {
            @Override
            public void onTime() {
                GNMSLog.i(TAG, "bingo");
                if(taskData!=null && taskData.size()>0){
                    long now = System.currentTimeMillis()/1000;
                    for(DataBean data :taskData){
                        if( data!=null){

                            // A plan with interval 0 is never rerun by the timer.
                            if(data.getPlan()==null || data.getPlan().getInterval() == 0){
                                continue;
                            }
                            if(now > data.getPlan().getStart_time() && now < data.getPlan().getEnd_time()){
                                int left = data.getPlan().getGnms_left_time();
                                // With an interval of 300, the countdown goes 240, 180, 120, 60;
                                // on the fifth call it reaches 0, the task runs and the countdown
                                // resets to 300.
                                left = left - 60;
                                if(left>0){
                                    data.getPlan().setGnms_left_time(left);
                                    Log.d(TAG, "onTime: "+left);
                                }else{
                                    // Once the 30 reruns set in init are used up, the task stays
                                    // in the list but is never run again.
                                    if(data.getPlan().getGnms_left_count()<=0){
                                        continue;
                                    }else{
                                        // The rerun count is reduced before doCheck, so a rerun
                                        // skipped because of setStop still uses up one of the 30.
                                        data.getPlan().setGnms_left_count(data.getPlan().getGnms_left_count()-1);
                                    }
                                    data.getPlan().setGnms_left_time( data.getPlan().getInterval());
                                    doCheck(data);

                                }
                            }
                        }
                    }
                }
            }
        });



    }

    /**
     * These three methods only forward lifecycle events to the ReportHandler timer; they do not
     * change task state or the stop flag.
     */
    public void onResume(){
        ReportHandler.getInstance().reStartTimeReport();
    }

    public void onPause(){
        ReportHandler.getInstance().pauseTimer();
    }

    public void onDestroy(){
        ReportHandler.getInstance().stopTimer();
    }

    /**
     * Stops new checks started here or by the timer; probes already on an executor still finish
     * and report.
     */
    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }
}

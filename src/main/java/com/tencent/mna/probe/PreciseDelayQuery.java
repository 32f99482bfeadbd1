/*
 * Collects network diagnostic reports during a match and sends them later in one batch. Each
 * accepted query pings the server, asks the native layer for a delay breakdown, and pings three
 * link hops. It then appends a Report to reports. Hop IPs come from getLinkIp, which caches one
 * traced address per network context in linkIpCache; initLinkIp can warm that cache and seed the
 * first outer hop. doReport stamps session-wide fields on every stored report and sends them, and
 * the reporting flag makes query refuse to run meanwhile.
 */
package com.tencent.mna.probe;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mna.base.config.ConfigManager;
import com.tencent.mna.base.core.GlobalContext;
import com.tencent.mna.base.jni.NativeUtil;
import com.tencent.mna.base.report.Report;
import com.tencent.mna.base.report.ReportFactory;
import com.tencent.mna.base.report.ReportType;
import com.tencent.mna.base.utils.WifiUtil;
import com.tencent.mna.base.utils.IpUtil;
import com.tencent.mna.base.utils.LogUtil;
import com.tencent.mna.base.utils.CellUtil;
import com.tencent.mna.base.utils.NicStatUtil;
import com.tencent.mna.base.utils.NetworkUtil;
import com.tencent.mna.base.utils.DeviceUtil;
import com.tencent.mna.base.utils.PingUtils;
import com.tencent.mna.feature.capture.CaptureManager;
import com.tencent.mna.huaweirouter.HuaweiRouterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 精细化诊断
 *
 */
public class PreciseDelayQuery {

    /**
     * Number of accepted queries; query stops once it reaches the configured maximum.
     */
    private int queryCount = 0;
    /**
     * -1 means no query yet, which skips the minimum-interval check on the first call.
     */
    private long lastQueryTime = -1;
    private String pvpId = "";
    private String devId = "";
    private long devKey = 0;
    private String mnaVersion = "";
    private String gameVersion = "";
    private String openId = "";
    private long origTime = 0;
    /**
     * Set once, on the first accepted query, as curDiagTime minus pvpDurationTime, e.g. 100000 -
     * 30000 gives "70000".
     */
    private String bornTime = "";
    private String serverIp = "";
    private int serverPort = 0;
    /**
     * Link IPs keyed by buildCacheKey; entries are never removed, so a repeated network context
     * reuses its earlier trace result.
     */
    private Map<String, String> linkIpCache;
    private List<Report> reports;
    /**
     * Baseline taken at construction; each report's nic field is the difference from here to that
     * query.
     */
    private NicStatUtil.NicStat nicMonitor;
    /**
     * True only while doReport is sending; query returns early while it is set.
     */
    private volatile boolean reporting = false;
    /**
     * Passed to the router log call; stays -5 until setHuaweiRouterMarker is called.
     */
    private int huaweiRouterMarker = -5;

    /**
     * 构造函数
     */
    public PreciseDelayQuery(String p_pcid, String p_devid, String p_mnaver, String p_gamever, String p_openId,
                             long p_origTime, String p_serverIp, int p_serverPort) {
        pvpId = p_pcid;
        devId = p_devid;
        mnaVersion = p_mnaver;
        gameVersion = p_gamever;
        openId = p_openId;
        origTime = p_origTime;
        serverIp = p_serverIp;
        serverPort = p_serverPort;
        devKey = DeviceUtil.getDevKey(devId);
        linkIpCache = new ConcurrentHashMap<String, String>();
        reports = new Vector<Report>();
        nicMonitor = NicStatUtil.snapshot();
        reporting = false;
        huaweiRouterMarker = -5;
    }

    /**
     * 初始化对外ip
     *
     * @param p_ip 当前对外ip
     */
    public void initLinkIp(String p_ip) {
        // A maximum of zero or less acts as an off switch, as in doReport.
        if (ConfigManager.getPreciseQueryMaxNum() <= 0) {
            LogUtil.warn("PreciseKartinQuery:::[" + queryCount + "] initLinkIp failed, for switch close:" + ConfigManager.getPreciseQueryMaxNum());
            return;
        }
        long t = System.currentTimeMillis();
        Context ctx = GlobalContext.getContext();
        int net = NetworkUtil.getNetType(ctx);
        String router = WifiUtil.getWifiMac(ctx);
        String gw = WifiUtil.getGatewayIp(ctx);
        String cellId = CellUtil.getCellId(ctx);
        String in = getLinkIp(net, gw, router, cellId, 0);
        String out = p_ip;
        // A valid supplied IP is stored under the group-1 key, so later lookups return it instead
        // of tracing the first outer hop.
        if (IpUtil.isValidIp(p_ip)) {
            String key = buildCacheKey(net, gw, router, cellId, 1);
            linkIpCache.put(key, p_ip);
        } else {
            out = getLinkIp(net, gw, router, cellId, 1);
        }
        String out2 = getLinkIp(net, gw, router, cellId, -2);
        LogUtil.warn("PreciseKartinQuery:::initLinkIp inIp:" + in + ", outFirstIp:" + out + ", outLast2Ip:" + out2 + ", elapse:" + (System.currentTimeMillis() - t));
    }

    /**
     * 执行查询
     *
     * @param curServTime      当前服务器时间
     * @param pvpDurationTime  pvp发生时间
     * @param server_delay     当前服务器ping延时
     * @param curDiagTime      当前诊断时间
     */
    public void query(long curServTime, long pvpDurationTime, String server_delay, long curDiagTime) {
        // All three guards run before any side effect, so a rejected call changes no state and
        // triggers no log collection or capture.
        if (queryCount >= ConfigManager.getPreciseQueryMaxNum()) {
            LogUtil.warn("PreciseKartinQuery:::[" + queryCount + "] query failed, exceed max num:" + ConfigManager.getPreciseQueryMaxNum()
                    + ", input:" + curServTime + "_" + pvpDurationTime + "_" + server_delay);
            return;
        }
        // The interval is configured in seconds and compared in milliseconds: with 60, last
        // 1000000 and current 1050000, the gap 50000 is under 60000 and the call is rejected.
        if (lastQueryTime != -1L && (curDiagTime - lastQueryTime) < ConfigManager.getPreciseQueryMinInterval() * 1000) {
            LogUtil.warn("PreciseKartinQuery:::query failed, curTime:" + curDiagTime + ", lastDiagTime:"
                    + lastQueryTime + ", within min seconds:" + ConfigManager.getPreciseQueryMinInterval()
                    + ", input:" + curServTime + "_" + pvpDurationTime + "_" + server_delay);
            return;
        }
        if (reporting) {
            LogUtil.warn("PreciseKartinQuery:::query failed, curTime:" + curDiagTime
                    + ", for isReporting, input:" + curServTime + "_" + pvpDurationTime + "_" + server_delay);
            return;
        }
        //华为路由器日志采集
        int logsRes = -777001;
        // With the switch at 0, the preset logsRes is written to hwr_logs unchanged.
        if(ConfigManager.getHuaweiRouterLogSwitch() != 0){
            logsRes = HuaweiRouterUtil.reportRouterLogs(GlobalContext.getContext(), huaweiRouterMarker, "gather_logs");
        }
        //抓包分析
        if (ConfigManager.isCaptureEnabled()) {
            CaptureManager.trigger(String.valueOf(server_delay));
        }

        // Count and time are updated only after all guards pass.
        lastQueryTime = curDiagTime;
        queryCount++;
        LogUtil.info("PreciseKartinQuery:::[" + queryCount + "] query call, curTime:" + curDiagTime
                + ", input:" + curServTime + "_" + pvpDurationTime + "_" + server_delay);
        Report report = ReportFactory.create(ReportType.PRECISE_KARTIN);
        // Server-to-diagnosis time offset handed to the native delay probe, e.g. 1005000 - 1000000
        // gives 5000.
        int diffTime = (int) (curServTime - curDiagTime);
        if (TextUtils.isEmpty(bornTime)) {
            bornTime = String.valueOf(curDiagTime - pvpDurationTime);
        }
        Context ctx = GlobalContext.getContext();
        int curNet = NetworkUtil.getNetType(ctx);
        // 网络相关信息
        report.put("net", String.valueOf(curNet));
        report.put("signal", String.valueOf(NetworkUtil.getSignalLevel(ctx, curNet)));
        report.put("dbm", String.valueOf(NetworkUtil.getSignalDbm(ctx, curNet)));
        //华为日志采集
        report.put("hwr_logs", String.valueOf(logsRes));
        // 服务器ip
        int count = ConfigManager.getPingCount();
        // Every ping in query uses this same configured packet count.
        int serverDelay = PingUtils.pingDelay(serverIp, count);
        report.put("server_ip", serverIp + ":" + serverPort);
        report.put("server", String.valueOf(serverDelay));
        // 延时详情
        String delayDetail = NativeUtil.getDelayDetail(IpUtil.resolveHost(ConfigManager.getDiagnoseSpeedIp()), ConfigManager.getDiagnoseSpeedPort(), (int) devKey, ConfigManager.getDelayDetailCount(), ConfigManager.getDelayDetailInterval(), diffTime);
        report.put("detail", delayDetail);
        long t1 = System.currentTimeMillis();
        LogUtil.info("PreciseKartinQuery:::[" + queryCount + "], getDelayDetail elapse:" + (t1 - curDiagTime));
        // 其他信息
        report.put("curnum", String.valueOf(queryCount));
        report.put("diagtime", String.valueOf(curDiagTime));
        report.put("curServTime", String.valueOf(curServTime));
        report.put("pvpDurationTime", String.valueOf(pvpDurationTime));
        report.put("triggerDelay", String.valueOf(server_delay));
        String router = WifiUtil.getWifiMac(ctx);
        String cellId = CellUtil.getCellId(ctx);
        report.put("wmac", router);
        report.put("pcell", cellId);
        // Traffic counters since construction, not since the previous query.
        report.put("nic", NicStatUtil.format(NicStatUtil.diff(nicMonitor, NicStatUtil.snapshot())));
        report.put("diagnoseSpeed", ConfigManager.getDiagnoseSpeedIp() + ":" + ConfigManager.getDiagnoseSpeedPort());
        report.put("ex_client_ip", ConfigManager.getExternalClientIp());
        // 内网ip
        String gw = WifiUtil.getGatewayIp(ctx);
        report.put("router_ip", gw);
        // When the network context is unchanged, hop IPs come from the cache, so on repeat queries
        // only the pings cost time.
        String inIp = getLinkIp(curNet, gw, router, cellId, 0);
        int inDelay = PingUtils.pingDelay(inIp, count);
        report.put("in_ip", inIp);
        report.put("in", String.valueOf(inDelay));
        // 外网ip
        String outIp = getLinkIp(curNet, gw, router, cellId, 1);
        int outDelay = PingUtils.pingDelay(outIp, count);
        report.put("out_1_ip", outIp);
        report.put("out_1", String.valueOf(outDelay));
        String out2Ip = getLinkIp(curNet, gw, router, cellId, -2);
        int outdelay2 = PingUtils.pingDelay(out2Ip, count);
        report.put("out_2_ip", out2Ip);
        report.put("out_2", String.valueOf(outdelay2));
        long t2 = System.currentTimeMillis();
        LogUtil.info("PreciseKartinQuery:::[" + queryCount + "], pcell:" + cellId + ", ping elapse:" + (t2 - t1));
        // The network type is read again after the pings; a value different from net shows the
        // network changed during the query.
        report.put("end_net", String.valueOf(NetworkUtil.getNetType(ctx)));
        report.put("lbs", DeviceUtil.isLocationEnabled(ctx) ? "1" : "0");
        report.finish();
        // Session-wide fields are not added here; doReport adds them through fillCommonFields just
        // before sending.
        reports.add(report);
    }

    /**
     * 获取指定条件对应的链路IP
     *
     * @param net    网络类型
     * @param gw     网关IP
     * @param mac    WiFi MAC
     * @param lacCid 设备网络标识
     * @param groupId 链路类型：0内网，1外网首跳，其他为外网倒数第二跳
     * @return 链路IP
     */
    private String getLinkIp(int net, String gw, String mac, String lacCid, int groupId) {
        // A cache hit returns at once; a miss resolves the hop toward serverIp within the
        // configured hop limit and stores the result.
        String key = buildCacheKey(net, gw, mac, lacCid, groupId);
        String ip = linkIpCache.get(key);
        if (ip != null) {
            LogUtil.info("PreciseKartinQuery:::getLinkIp from cache key:" + key + ", ip:" + ip);
            return ip;
        } else {
            String traceTarget = serverIp;
            if (groupId == 0) {
                // For network type 4 with an IPv4 gateway, the gateway itself is used as the inner
                // hop and no trace is run.
                if (net == 4 && IpUtil.isIpv4(gw)) {
                    ip = gw;
                } else {
                    ip = PingUtils.getInnerLanFirstHop(serverIp, ConfigManager.getTraceHopLimit());
                }
            } else if (1 == groupId) {
                ip = PingUtils.getWlanNextHop(serverIp, ConfigManager.getTraceHopLimit());
            } else {
                // Any groupId other than 0 and 1, such as the -2 used by callers, selects the
                // second-to-last outer hop.
                ip = PingUtils.getWlanLast2Hop(serverIp, ConfigManager.getTraceHopLimit());
            }
            linkIpCache.put(key, ip);
            LogUtil.debug("PreciseKartinQuery:::getLinkIp key:" + key + ", ip:[" + ip + "], traceTarget:"
                    + PingUtils.pickIp(traceTarget, ConfigManager.getTraceHopLimit()));
        }
        return ip;
    }

    /**
     * 构建缓存key
     *
     * @param net    网络类型
     * @param gw     网关IP
     * @param mac    WiFi MAC
     * @param lacCid 设备网络标识
     * @param groupId 链路类型
     * @return 缓存key
     */
    private String buildCacheKey(int net, String gw, String mac, String lacCid, int groupId) {
        // Joins the parts with semicolons, e.g. net 4, gateway g, MAC m, cell c and group 1 give
        // "4;g;m;c;1"; a null part becomes "null" through string concatenation.
        return net + ";" + gw + ";" + mac + ";" + lacCid + ";" + groupId;
    }

    /**
     * 在本报告中填充通用信息
     *
     * @param report 报告
     */
    private void fillCommonFields(Report report) {
        if (report != null) {
            // maxnum holds queryCount at send time, so reports sent together share it, while
            // curnum keeps the count from when each was created.
            report.put("maxnum", String.valueOf(queryCount));
            report.put("pvpid", pvpId);
            report.put("devid", devId);
            report.put("devkey", String.valueOf(devKey));
            report.put("mnaver", mnaVersion);
            report.put("gamever", gameVersion);
            report.put("openid", openId);
            report.put("origtime", String.valueOf(origTime));
            report.put("borntime", String.valueOf(bornTime));
        }
    }

    /**
     * 为路由器盒子上报打标记
     *
     * @param marker 为每一次pvp诊断事件赋值的唯一标识
     */
    public void setHuaweiRouterMarker(int marker){
        huaweiRouterMarker = marker;
        LogUtil.debug("PreciseKartinQuery:::setHuaweiRouterMarker:" + marker);
    }

    /**
     * 执行上报
     */
    public void doReport() {
        if (ConfigManager.getPreciseQueryMaxNum() <= 0) {
            LogUtil.warn("PreciseKartinQuery:::[" + queryCount + "] doReport failed, for switch close:" + ConfigManager.getPreciseQueryMaxNum());
            return;
        }
        reporting = true;
        LogUtil.warn("PreciseKartinQuery:::doReport num:" + reports.size());
        // Iterates over a copy so a query appending during sending cannot disturb the loop; the
        // list is not cleared, so each call sends every report collected so far.
        for (Report r : new ArrayList<Report>(reports)) {
            fillCommonFields(r);
            r.send();
        }
        reporting = false;
    }
}

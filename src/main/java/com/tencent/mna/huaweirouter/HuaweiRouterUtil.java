/*
 * Queries the Wi-Fi gateway router over plain HTTP and reports events to it. requestRouterInfo
 * makes two GETs in order, vendor info and then acceleration status, each with a 1000 timeout, and
 * fills a RouterInfo whose marker shows how far it got. reportRouterLogs sends one GET carrying
 * the event name and returns the router's errcode or a local negative code. Both methods first
 * check that Wi-Fi is connected and the gateway IP is valid.
 */
package com.tencent.mna.huaweirouter;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mna.base.utils.WifiUtil;
import com.tencent.mna.base.utils.HttpUtils;
import com.tencent.mna.base.utils.IpUtil;
import com.tencent.mna.base.utils.LogUtil;
import com.tencent.mna.base.utils.NetworkUtil;

import org.json.JSONObject;

/**
 * 华为路由器接口
 */
public class HuaweiRouterUtil {

    /**
     * The -1 and "-1" defaults mark fields that were never filled because a step stopped early or
     * a key was missing.
     */
    public static class RouterInfo {
        /**
         * Set by requestRouterInfo: -2 no Wi-Fi, -3 invalid gateway IP, 0 empty first response, 1
         * vendor parsed, 2 status active, -4 exception.
         */
        public int marker = -1;
        public String routerId = "-1";
        public String vendor = "-1";
        public String active = "-1";
        public String errReason = "-1";

        /**
         * Joins the four string fields with "##" and leaves out marker, so defaults give
         * "-1##-1##-1##-1".
         */
        public String toKey() {
            return routerId + "##" + vendor + "##" + active + "##" + errReason;
        }

        @Override
        public String toString() {
            return "{" +
                "marker=" + marker +
                ", vendor='" + vendor + '\'' +
                ", id='" + routerId + '\'' +
                ", active='" + active + '\'' +
                ", errReason='" + errReason + '\'' +
                '}';
        }
    }

    /**
     * 华为路由器信息获取
     * 网关是否是华为设备
     */
    public static RouterInfo requestRouterInfo(Context context) {
        String req;
        byte[] rsp;
        String response;
        RouterInfo routerInfo = new RouterInfo();
        try {
            // 未连接 Wi-Fi
            if (!NetworkUtil.isWifiConnected(context)) {
                routerInfo.marker = -2;
                return routerInfo;
            }
            String routerIp = WifiUtil.getGatewayIp(context);
            // 获取不到路由器
            if (!IpUtil.isValidIp(routerIp)) {
                routerInfo.marker = -3;
                return routerInfo;
            }
            // 获取路由器信息
            routerInfo.marker = 0;
            // marker is already 0 here, so an empty vendor response returns 0 rather than -1.
            req = buildUrl(routerIp, "/api/system/vendorInfo");
            rsp = HttpUtils.httpGet(req, 1000);
            response = new String(rsp);
            if (TextUtils.isEmpty(response)) {
                return routerInfo;
            }
            routerInfo.marker = 1;
            JSONObject jsonObject = new JSONObject(response);
            // optString keeps the existing "-1" when the key is absent.
            routerInfo.vendor = jsonObject.optString("vendor", routerInfo.vendor);
            routerInfo.routerId = jsonObject.optString("id", routerInfo.routerId);

            LogUtil.debug("requestHuaweiRouterInfo STEP1 rsp:" + response);

            // 获取加速状态
            req = buildUrl(routerIp, "/api/ntwk/higameStatus");
            rsp = HttpUtils.httpGet(req, 1000);
            response = new String(rsp);
            if (TextUtils.isEmpty(response)) {
                return routerInfo;
            }
            jsonObject = new JSONObject(response);
            routerInfo.active = jsonObject.optString("active", routerInfo.active);
            routerInfo.errReason = jsonObject.optString("errReason", routerInfo.errReason);
            // Only an exact "1" raises marker to 2; any other value leaves it at 1.
            if ("1".equals(routerInfo.active)) {
                routerInfo.marker = 2;
            }
            LogUtil.debug("requestHuaweiRouterInfo STEP2 rsp:" + response);
        } catch (Exception e) {
            // Any exception, including a JSON parse failure, replaces the progress marker with -4,
            // but fields parsed before it are kept.
            routerInfo.marker = -4;
            LogUtil.error("requestHuaweiRouterInfo exception:" + e);
        }
        LogUtil.debug("requestHuaweiRouterInfo info:" + routerInfo);
        return routerInfo;
    }

    /**
     * 向路由器上报事件，返回路由器的 errcode 或本地错误码
     */
    public static int reportRouterLogs(Context context, int errcode, String eventName) {
        // errcode 0 and -5 return at once, with no network access.
        if (errcode == 0) {
            return -777005;
        }
        if (errcode == -5) {
            return -777009;
        }
        try {
            // 未连接 Wi-Fi
            if (!NetworkUtil.isWifiConnected(context)) {
                return -777003;
            }
            String routerIp = WifiUtil.getGatewayIp(context);
            // 获取不到路由器
            if (!IpUtil.isValidIp(routerIp)) {
                return -777004;
            }
            // 拼接sender参数
            String senderKey = "?version=1&sender=1&action=" + eventName;
            String req = buildUrl(routerIp, "/api/dfx/externalEvents") + senderKey;
            byte[] rsp = HttpUtils.httpGet(req, 1000);
            String response = new String(rsp);
            if (TextUtils.isEmpty(response)) {
                return -777006;
            }
            JSONObject jsonObject = new JSONObject(response);
            LogUtil.debug("reportHuaweiRouterLogs STEP3 req:" + req
                + ", rsp:" + jsonObject.toString());
            // A reply without errcode yields -777007.
            return jsonObject.optInt("errcode", -777007);
        } catch (Exception e) {
            LogUtil.error("reportHuaweiRouterLogs exception:" + e);
            return -777008;
        }
    }

    private static String buildUrl(String host, String url) {
        return "http://" + host + url;
    }

}

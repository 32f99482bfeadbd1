/*
 * Pings the Wi-Fi gateway a set number of times, one packet each, and classifies the inner link
 * from the link type given by WifiUtil and the share of slow pings. evaluate fills a fresh Result
 * with the raw delay samples and the link type. When a case matches, it also sets status 1 and one
 * of three caller-supplied labels; otherwise status stays 0 with the default label.
 */
package com.tencent.mna.probe;

import android.content.Context;

import com.tencent.mna.base.utils.WifiUtil;
import com.tencent.mna.base.utils.PingUtils;

/**
 * 链路状态测量
 *
 */
public class LinkStatProbe {

    /**
     * 评估结果数据结构
     */
    public static class Result {
        public String ip = "";
        public int status = 0;
        public String label = "通畅";
        public String sampleSeq = "";
        public int netType = 0;
    }

    /**
     * 评估
     *
     * @param ctx          上下文
     * @param pvpIp        当前对战IP
     * @param pingCnt      ping包数
     * @param delay        ping延时判定阈值
     * @param wlanLossRate wlan丢包率判定阈值
     * @return 评估结果
     */
    public static Result evaluate(Context ctx, String pvpIp, int pingCnt, int delay, double wlanLossRate, String strLabel) {
        // Any exception in the try block is swallowed, so the caller always gets this object,
        // possibly with only ip set, for example when strLabel is null.
        Result result = new Result();
        try {
            result.ip = pvpIp;
            StringBuilder sb = new StringBuilder();
            int innerLoss = 0;
            String gw = WifiUtil.getGatewayIp(ctx);
            int delayResult = 0;
            for (int i = 0; i < pingCnt; i++) {
                delayResult = PingUtils.pingDelay(gw, 1);
                // A sample above the delay threshold counts as lost; e.g. pingCnt 3, samples
                // 12,200,15 and delay 100 give innerLoss 1 and a rate of about 0.33.
                if (delayResult > delay) {
                    innerLoss++;
                }
                sb.append(delayResult);
                if (i < pingCnt - 1) {
                    sb.append(',');
                }
            }
            // A pingCnt of zero or less leaves sampleSeq as the empty string and the loss rate at
            // 0.
            if (sb.length() > 0) {
                result.sampleSeq = sb.toString();
            }
            // 内网丢包率
            int innerLink = WifiUtil.getInnerLinkType(ctx);
            double innerLossRate = 0;
            if (pingCnt > 0) {
                innerLossRate = (double) innerLoss / pingCnt;
            }
            //分割label
            String[] labels = strLabel.split("#");
            // Needs at least three parts; String.split drops trailing empty strings, so "a#b#"
            // yields only two and leaves the defaults.
            if (labels != null && labels.length >= 3) {
                if(innerLink > 0) {
                    result.netType = innerLink;
                    // Types 1 and 2 are flagged whatever the loss rate; types 3 and 4 only when
                    // the rate strictly exceeds wlanLossRate.
                    if (innerLink > 0 && innerLink <= 2) {
                        result.label = labels[0];
                        result.status = 1;
                        // 丢包率过高
                    } else if (innerLink == 3 && innerLossRate > wlanLossRate) {
                        result.label = labels[1];
                        result.status = 1;
                        // 丢包率过高
                    } else if ((innerLink == 4) && innerLossRate > wlanLossRate) {
                        result.label = labels[2];
                        result.status = 1;
                    }
                }
            }
        } catch (Exception e) {

        }
        return result;
    }
}

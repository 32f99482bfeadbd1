package com.prinodor.gnms.fuction.ping;

import com.prinodor.gnms.base.GNMSLog;
import com.prinodor.gnms.base.Tools;

import org.json.JSONObject;

/**
 * 类描述：调用系统 ping 命令探测目标，exec 阻塞直到 ping 结束，结果交给 LDNetPingListener：
 * 目标 ip 与统计 JSON（ip / packetstransmitted / received / min / avg / max / mdev，时间单位毫秒）。
 */
public class NetPing {
    private static final String TAG = "NetPing";

    private final LDNetPingListener listener;

    public NetPing(LDNetPingListener listener) {
        this.listener = listener;
    }

    /**
     * count 个包，间隔 interval 秒，包大小 size 字节（Tools.ping）。目标无法解析或 ping 无法运行时
     * ip 与统计均为 ""；监听总会被回调一次。
     */
    public void exec(String host, String count, String interval, String size) {
        String data = "";
        String ip = "";
        try {
            data = Tools.ping(host, Integer.parseInt(count), interval, Integer.parseInt(size));
            if (!data.isEmpty()) {
                ip = new JSONObject(data).getString("ip");
            }
        } catch (Exception e) {
            GNMSLog.e(TAG, "ping error " + e);
        }
        listener.OnNetPingFinished(ip, data);
    }

    public interface LDNetPingListener {
        void OnNetPingFinished(String ip, String pingData);
    }
}

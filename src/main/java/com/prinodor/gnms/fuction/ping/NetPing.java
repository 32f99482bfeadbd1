package com.prinodor.gnms.fuction.ping;

import com.prinodor.gnms.base.GNMSLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 类描述：调用系统 ping 命令探测目标，exec 阻塞直到 ping 结束，结果交给 LDNetPingListener：
 * 目标 ip 与统计 JSON（packetstransmitted / received / min / avg / max / mdev，时间单位毫秒）。
 */
public class NetPing {
    private static final String TAG = "NetPing";
    private static final Pattern IP = Pattern.compile("^PING \\S+ \\(([^)]+)\\)");
    private static final Pattern COUNT = Pattern.compile("(\\d+) packets transmitted, (\\d+) received");
    private static final Pattern RTT = Pattern.compile("= ([\\d.]+)/([\\d.]+)/([\\d.]+)/([\\d.]+) ms");

    private final LDNetPingListener listener;

    public NetPing(LDNetPingListener listener) {
        this.listener = listener;
    }

    /**
     * count 个包，间隔 interval 秒，包大小 size 字节。目标无法解析或 ping 无法运行时 ip 为 ""、
     * 统计为 "{}"；监听总会被回调一次。
     */
    public void exec(String host, String count, String interval, String size) {
        String out = run("ping", "-c", count, "-i", interval, "-s", size, host);
        String ip = "";
        JSONObject data = new JSONObject();
        try {
            Matcher m = IP.matcher(out);
            if (m.find()) {
                ip = m.group(1);
            }
            m = COUNT.matcher(out);
            if (m.find()) {
                data.put("packetstransmitted", m.group(1));
                data.put("received", m.group(2));
            }
            m = RTT.matcher(out);
            if (m.find()) {
                data.put("min", m.group(1));
                data.put("avg", m.group(2));
                data.put("max", m.group(3));
                data.put("mdev", m.group(4));
            }
        } catch (Exception e) {
            GNMSLog.e(TAG, "ping parse error " + e);
        }
        listener.OnNetPingFinished(ip, data.toString());
    }

    /**
     * 运行命令并返回其标准输出（含错误输出）；无法运行时返回 ""
     */
    static String run(String... command) {
        StringBuilder out = new StringBuilder();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                out.append(line).append('\n');
            }
            process.waitFor();
        } catch (Exception e) {
            GNMSLog.e(TAG, "ping error " + e);
        }
        GNMSLog.d(TAG, out.toString());
        return out.toString();
    }

    public interface LDNetPingListener {
        void OnNetPingFinished(String ip, String pingData);
    }
}

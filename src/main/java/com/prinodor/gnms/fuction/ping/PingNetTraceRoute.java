/*
 * A singleton with one shared listener, so initListener must be called before startTraceRoute;
 * with no listener the first hop callback throws NullPointerException, and runs started from two
 * threads report to the same listener.
 */
package com.prinodor.gnms.fuction.ping;

import com.prinodor.gnms.base.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：用 ping 的 TTL 逐跳探测路由：第 n 跳发一个 TTL 为 n 的包，由“超时”回复得到该跳地址，
 * 再 ping 该地址一次取时延；收到目标本身的回复或到 MAX_HOP 跳为止。startTraceRoute 阻塞执行，
 * 每跳回调 OnNetTraceUpdated（“跳数\t地址\t时延ms\n”，无回复为“跳数\t*\n”），结束时回调一次 OnNetTraceFinished。
 */
public class PingNetTraceRoute {
    private static final int MAX_HOP = 30;
    /**
     * Matches a line such as "From a.b.c.d: icmp_seq=1 Time to live exceeded"; the lazy \S+?
     * followed by an optional colon leaves group 1 as the bare address, without the trailing ':'.
     */
    private static final Pattern FROM = Pattern.compile("(?m)^From (\\S+?):? .*(exceeded|Exceeded)");
    /**
     * Matches "64 bytes from X: icmp_seq=1 ttl=57 time=12.3 ms", giving X in group 1 and the
     * unrounded "12.3" in group 2.
     */
    private static final Pattern REPLY = Pattern.compile("(?m)^\\d+ bytes from (\\S+?):? .*time=([\\d.]+) ms");

    private LDNetTraceRouteListener listener;

    public static PingNetTraceRoute getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final PingNetTraceRoute mInstance = new PingNetTraceRoute();
    }

    public void initListener(LDNetTraceRouteListener listener) {
        this.listener = listener;
    }

    public void startTraceRoute(String host) {
        for (int ttl = 1; ttl <= MAX_HOP; ttl++) {
            // -c 1 sends one probe, -W 1 waits at most a second, and -t sets the TTL, so each
            // silent hop costs about a second and 30 silent hops about 30 seconds.
            String out = Tools.runCommand("ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host);
            Matcher reply = REPLY.matcher(out);
            if (reply.find()) {
                listener.OnNetTraceUpdated(ttl + "\t" + reply.group(1) + "\t" + reply.group(2) + "ms\n");
                break;
            }
            Matcher from = FROM.matcher(out);
            if (from.find()) {
                // The "exceeded" line carries no time, so the hop is pinged again with a normal
                // TTL to measure it; if that ping gets no reply the time is logged as '*'.
                Matcher hop = REPLY.matcher(Tools.runCommand("ping", "-c", "1", "-W", "1", from.group(1)));
                listener.OnNetTraceUpdated(ttl + "\t" + from.group(1) + "\t" + (hop.find() ? hop.group(2) + "ms" : "*") + "\n");
            } else {
                listener.OnNetTraceUpdated(ttl + "\t*\n");
                // 目标无法解析时 ping 立即失败，不再继续
                if (!out.startsWith("PING")) {
                    break;
                }
            }
        }
        listener.OnNetTraceFinished();
    }

    public interface LDNetTraceRouteListener {
        void OnNetTraceUpdated(String log);

        void OnNetTraceFinished();
    }
}

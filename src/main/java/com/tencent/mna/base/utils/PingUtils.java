/*
 * Runs the system ping command to measure round-trip delay, and to find chosen hops on the route
 * to a host by pinging with increasing TTL. pingDelay runs ping and turns its last output line and
 * exit code into an integer code. traceHop sends one TTL-limited ping and extracts either the hop
 * that answered or the destination's reply. findInnerLanFirstHop, findWlanNextHop and
 * findWlanLast2Hop raise the TTL one step at a time through traceHop, each stopping by its own
 * rule; their public wrappers first choose the target with pickIp. The only shared state is the
 * compiled patterns and the TraceResult.EMPTY sentinel.
 */
package com.tencent.mna.base.utils;

import android.text.TextUtils;

import com.tencent.mna.base.context.ContextHolder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PingUtils {

    /**
     * Matches the dotted-quad after a capital "From ", as printed when an intermediate hop answers
     * instead of the destination.
     */
    private static final Pattern fromIpPattern
            = Pattern.compile("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}");
    /**
     * Matches the text between a lowercase "from " and ": icmp_seq=1 ttl=", as in a normal echo
     * reply line. The match is whatever ping printed there, so it may be a name rather than a bare
     * address.
     */
    private static final Pattern fromHostPattern
            = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)");
    private static final Pattern latencyPattern
            = Pattern.compile("(?<=time=).*?(?=ms)");

    // 本方法保证不会抛异常，返回值为 ping 延迟。
    // 其中 -1000 表示 ping 成功但未解析到结果，<= 0 表示发生异常，大于 0 表示 ping 成功。
    // 1. -2, ping ip failed
    // 2. -1, ping ip not supported
    // 3. >= 0, ping ip delay
    // 7. -3, ip invalid
    // 8. -4, ping ip exception occur
    // 9. -5, emulator not support ping
    public static int pingDelay(String ip, int count) {
        // Empty, all-zero and broadcast targets are rejected before any process starts.
        if (TextUtils.isEmpty(ip) || "0.0.0.0".equals(ip) || "255.255.255.255".equals(ip)) {
            return -3;
        }

        if (DeviceUtils.isEmulator()) {
            LogUtil.log("Emulator not support ping");
            return -5;
        }

        int ret;
        Process process = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        String pingResult = null;

        try {
            //ping -c 1 -W 1 -i 0.2 xxx.xxx.xxx.xxx
            String[] cmd = new String[]{"ping",
                    "-c", String.valueOf(count),
                    "-W", "1",
                    "-i", "0.2",
                    ip};
            // Passing an argument array runs ping without a shell, so ip stays one argument. The
            // options ask for count packets, a one-second reply wait and a 0.2-second interval.
            process = Runtime.getRuntime().exec(cmd);
            inputStream = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            // Only the last line is kept, which on success is the rtt summary such as "rtt
            // min/avg/max/mdev = 10.1/20.4/30.2/5.0 ms".
            while ((line = bufferedReader.readLine()) != null) {
                pingResult = line;
            }
            LogUtil.log("\"" + Arrays.toString(cmd) + "\", pingResult:" + pingResult);

            if (pingResult != null && pingResult.contains("=")) {
                // 取最后一行 '=' 与 "ms" 之间、以 '/' 分隔的第二个值，取整后加 1
                String delay = pingResult.substring(pingResult.indexOf('=') + 1, pingResult.indexOf("ms")).trim();
                // Trace: the first substring gives "10.1/20.4/30.2/5.0", and the text between the
                // first and second '/' is "20.4".
                delay = delay.substring(delay.indexOf('/') + 1, delay.indexOf('/', delay.indexOf('/') + 1)).trim();
                // Truncating and adding 1 gives 20.4 -> 21, so any parsed delay is at least 1 and
                // "> 0" means success. An rtt line without "ms" or two '/' throws here and ends
                // as -4.
                ret = (int) Double.parseDouble(delay) + 1;
            } else {
                ret = -1000;
            }

            // Output is read to the end before waitFor, so ping never blocks on a full pipe while
            // this thread waits for it to exit.
            int exitValue = process.waitFor();
            // -1000 survives only when ping printed no rtt line, e.g. all packets were lost. Exit
            // 1 becomes -2, exit 0 keeps -1000, and any other exit becomes -1.
            if (ret == -1000) {
                if (exitValue == 1) {
                    LogUtil.log("ping, ping IP failed.");
                    ret = -2;
                } else if (exitValue == 0) {
                } else {
                    LogUtil.log("ping, ping IP not support, exitValue:" + exitValue);
                    ret = -1;
                }
            }
        } catch (Throwable e) {
            // Every failure lands here, including parse errors and interruption, which keeps the
            // no-throw promise above.
            ret = -4;
        } finally {
            // Each cleanup step has its own try, so a failure in one does not skip the others.
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable ignored) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return ret;
    }

    /**
     * Outcome of one TTL-limited probe. traceHop passes the hop number as delay. EMPTY is a shared
     * instance that callers compare by reference to stop their loops.
     */
    public static class TraceResult {
        public static final TraceResult EMPTY = new TraceResult("", 0);

        public String hopIp = "";
        public int delay = 0;
        public String targetHost = "";
        public boolean reachedDst = false;

        public TraceResult(String host, int delay) {
            this.targetHost = host;
            this.delay = delay;
        }
    }

    /**
     * An invalid host returns a fresh result with empty hopIp, which callers count as a failed
     * hop. The emulator case and unexpected exit codes return EMPTY, which ends the callers'
     * loops. Exceptions are swallowed, and result is returned as filled so far.
     */
    private static TraceResult traceHop(String host, int curHop) {
        TraceResult result = new TraceResult(host, curHop);
        if (TextUtils.isEmpty(host) || "0.0.0.0".equals(host) || "255.255.255.255".equals(host)) {
            return result;
        }

        if (DeviceUtils.isEmulator()) {
            LogUtil.log("Emulator not support ping trace");
            return TraceResult.EMPTY;
        }

        StringBuilder pingResult = new StringBuilder();
        //ping -w 1 -c 1 -t 1 www.qq.com
        String[] cmd = new String[]{"ping", "-w", "1", "-c", "1", "-t", String.valueOf(curHop), host};
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without separators, so both patterns search one continuous
                // string.
                pingResult.append(line);
            }
            bufferedReader.close();


            int exitValue = process.waitFor();
            // Output is parsed for exit codes 0, 1 and 2; any other exit code yields EMPTY.
            if (exitValue == 0 || exitValue == 1 || exitValue == 2) {
                String pingOutput = pingResult.toString();
                Matcher matcher = fromIpPattern.matcher(pingOutput);
                // A "From" address means a hop short of the destination replied. Only when none is
                // found does an echo reply count as reaching the destination.
                if (matcher.find()) {
                    result.hopIp = matcher.group();
                    result.reachedDst = false;
                } else {
                    matcher = fromHostPattern.matcher(pingOutput);
                    result.reachedDst = matcher.find();
                    if (result.reachedDst) {
                        result.hopIp = matcher.group();
                    }
                }
            } else {
                result = TraceResult.EMPTY;
            }
        } catch (Throwable e) {
        } finally {
            // destroy also closes the process's streams, the reader's among them
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Returns the hopIp of a TTL-2 probe, or "" when nothing was parsed.
     */
    private static String getSecondHopIp(String host) {
        TraceResult result = traceHop(host, 2);
        return result != null ? result.hopIp : "";
    }

    // 返回 -5 表示未 ping 到第二跳
    public static int pingSecondHop(String host, int count) {
        int pingDelay = -7;
        try {
            String secondHopIp = getSecondHopIp(host);
            if (secondHopIp != null && secondHopIp.length() > 0) {
                // Only a private second hop is pinged. Its delay then comes straight from
                // pingDelay.
                if (IpUtil.isPrivateIp(secondHopIp)) {
                    pingDelay = pingDelay(secondHopIp, count);
                } else {
                    pingDelay = -6;
                }
            } else {
                pingDelay = -5;
            }
        } catch (Throwable e) {
        }
        return pingDelay;
    }

    public static String getInnerLanFirstHop(String realIp, String domainIP) {
        return findInnerLanFirstHop(pickIp(realIp, domainIP));
    }

    private static String findInnerLanFirstHop(String host) {
        int failedCount = 0;
        int maxCheckCount = 3;
        int curHop = 1;
        String curIpString = "";
        try {
            while (curHop <= 30 && failedCount < maxCheckCount) {
                TraceResult result = traceHop(host, curHop);
                if (result != null && result != TraceResult.EMPTY) {
                    curIpString = result.hopIp;
                    if (IpUtil.isIpAddress(result.hopIp)) {
                        if (IpUtil.isPrivateIp(result.hopIp)) {
                            LogUtil.log("getInnerLanFirstHop return host:" + host + ", ip:" + curIpString + ", curHop:" + curHop);
                            return curIpString;
                        } else {
                            LogUtil.log("getInnerLanFirstHop failed, get WLAN host:" + host + ", ip:" + curIpString + ", curHop:" + curHop);
                            return "";
                        }
                    } else {
                        failedCount++;
                        if (result.reachedDst) {
                            LogUtil.log("getInnerLanFirstHop failed, reach dst host:" + host + ", ip:" + curIpString + ", curHop:" + curHop);
                            return "";
                        } else {
                            LogUtil.log("getInnerLanFirstHop host:" + host + ", ip:" + curIpString + ", curHop:" + curHop);
                        }
                    }
                } else {
                    break;
                }
                curHop++;
            }
        } catch (Throwable e) {
            LogUtil.log("getInnerLanFirstHop host:" + host + ", exception:" + e);
        }

        return "";
    }

    /**
     * realIp is used only when IpUtil accepts it and the CHECK_ALL_VPN_IP config flag is false;
     * otherwise domainIp is the target.
     */
    public static String pickIp(String realIp, String domainIp) {
        return (IpUtil.isValidIp(realIp) && !NetworkUtil.getBooleanConfig(ContextHolder.get(), "CHECK_ALL_VPN_IP")) ? realIp : domainIp;
    }

    public static String getWlanNextHop(String realIp, String domainIp) {
        return findWlanNextHop(pickIp(realIp, domainIp));
    }

    private static String findWlanNextHop(String host) {
        int failedCount = 0;
        int maxCheckCount = 3;
        int curHop = 2;
        String curIpString = "";
        boolean haveGetWlanIp = false;
        try {
            while (curHop <= 30 && failedCount < maxCheckCount) {
                TraceResult result = traceHop(host, curHop);
                if (result != null && result != TraceResult.EMPTY) {
                    curIpString = result.hopIp;
                    if (IpUtil.isIpAddress(result.hopIp)) {
                        if (IpUtil.isPrivateIp(result.hopIp)) {
                            haveGetWlanIp = true;
                        } else {
                            LogUtil.log("getWlanNextHop return host:" + host + ", ip:" + curIpString + ", curHop:" + curHop);
                            return curIpString;
                        }
                    } else {
                        if (!haveGetWlanIp) {
                            failedCount++;
                        }
                    }

                    // Reached only for private or non-address hops, because a public address has
                    // already returned. Reaching the destination there gives "".
                    if (result.reachedDst) {
                        LogUtil.log("getWlanNextHop failed, reach dst host:" + host + ", ip:" + curIpString + ", curHop:" + curHop);
                        return "";
                    } else {
                        LogUtil.log("getWlanNextHop host:" + host + ", ip:" + curIpString + ", curHop:" + curHop);
                    }
                } else {
                    break;
                }
                curHop++;
            }
        } catch (Throwable e) {
            LogUtil.log("getWlanNextHop host:" + host + ", exception:" + e);
        }

        return "";
    }

    public static String getWlanLast2Hop(String realIp, String domainIp) {
        return findWlanLast2Hop(pickIp(realIp, domainIp));
    }

    private static String findWlanLast2Hop(String host) {
        int failedCount = 0;
        int maxCheckCount = 3;
        int curHop = 1;
        String last2IpString = "";
        boolean haveGetWlanNetwork = false;
        try {
            while (curHop <= 30 && failedCount < maxCheckCount) {
                TraceResult result = traceHop(host, curHop);
                if (result != null && result != TraceResult.EMPTY) {
                    if (result.reachedDst) {
                        LogUtil.log("getWlanLast2Hop reach dst host:" + host + ", ip:" + result.hopIp + ", curHop:" + curHop + ", last2Ip:" + last2IpString);
                        break;
                    }

                    if (IpUtil.isIpAddress(result.hopIp)) {
                        last2IpString = result.hopIp;
                        haveGetWlanNetwork = true;
                    } else if (!haveGetWlanNetwork) {
                        failedCount++;
                    }

                    LogUtil.log("getWlanLast2Hop host:" + host + ", ip:" + result.hopIp + ", curHop:" + curHop);
                } else {
                    break;
                }
                curHop++;
            }
        } catch (Throwable e) {
            LogUtil.log("getWlanLast2Hop host:" + host + ", exception:" + e);
        }

        return last2IpString;
    }

    /**
     * Address and pingDelay code of the edge chosen by pingEdge. delay is -1 until set.
     */
    public static class PingEdgeResult {
        public String ip = "";
        public int delay = -1;
    }

    /**
     * ip1 is always pinged after IpUtil.getIpByHost; ip2 is probed only when non-empty. The result
     * carries the chosen address with its code.
     */
    public static PingEdgeResult pingEdge(String ip1, String ip2, int count) {
        PingEdgeResult result = new PingEdgeResult();

        String edgeIp1 = IpUtil.getIpByHost(ip1);
        int pingDelay = pingDelay(edgeIp1, count);

        // The text "null" only appears in the log line when ip2 is absent.
        String edgeIp2 = "null";
        int pingDelay2 = -1;
        // Example: delays 30 and -2 pick ip1 with 30; delays 30 and 12 pick ip2 with 12; delays -4
        // and -2 pick ip2 with -2, so a failure code can still be returned.
        if (ip2 != null && ip2.length() > 0) {
            edgeIp2 = IpUtil.getIpByHost(ip2);
            pingDelay2 = pingDelay(edgeIp2, count);

            // ip1 wins when its delay is positive and ip2 failed or is slower. Otherwise ip2's
            // address and result are taken.
            if (pingDelay > 0 && (pingDelay2 <= 0 || pingDelay < pingDelay2)) {
                result.delay = pingDelay;
                result.ip = edgeIp1;
            } else {
                result.delay = pingDelay2;
                result.ip = edgeIp2;
            }
        } else {
            result.delay = pingDelay;
            result.ip = edgeIp1;
        }

        LogUtil.log("pingEdge ip:" + edgeIp1 + ", delay1:" + pingDelay + ", ip2:" + edgeIp2 + ", delay2:" + pingDelay2 + ", pingDelay:" + result.delay);
        return result;
    }

}

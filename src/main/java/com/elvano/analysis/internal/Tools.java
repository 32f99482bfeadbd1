/*
 * Static helpers that read device, network and app details. Most return a string and give ""
 * (signal gives "0") instead of throwing on failure. A single-thread executor runs the
 * asynchronous helpers, getIPAndLocalDNS and getGoogleAdId, in submission order. The
 * SharedPreferences helpers back the cached ids read by getYZCpsId, getFingerprintId and
 * getGoogleAdId. ping runs the system binary through runCommand and parses its summary with two
 * regexes. The protected constructor allows a subclass to inherit these statics.
 */
package com.elvano.analysis.internal;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.elvano.analysis.callback.OnIpAndLocalDnsCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：设备、网络与应用信息工具，分析 SDK 与 gnms（com.prinodor.gnms.base.Tools 继承本类）共用
 */
public class Tools {
    /**
     * One worker thread runs tasks in order, so a getGoogleAdId task waiting out its 10-second
     * bind timeout delays any getIPAndLocalDNS queued after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Matches summaries such as "4 packets transmitted, 3 received", with or without "packets"
     * before "received". Group 1 is the sent count and group 2 the received count.
     */
    private static final Pattern PING_COUNT = Pattern.compile("(\\d+) packets transmitted, (\\d+) (?:packets )?received");
    /**
     * Matches the round-trip line "= a/b/c/d", giving min, avg, max and mdev in that order.
     */
    private static final Pattern PING_RTT = Pattern.compile("= ([\\d.]+)/([\\d.]+)/([\\d.]+)/([\\d.]+)");

    protected Tools() {
    }

    /**
     * 代码中写定的 ip（8.8.8.8 等）经此取用：设置了系统属性 fixed.ip.target 时返回该属性，否则原样返回
     */
    public static String getTargetIp(String codeAddress) {
        String target = System.getProperty("fixed.ip.target");
        // Any non-empty property value replaces the argument, while an unset or empty one returns
        // the argument unchanged.
        return TextUtils.isEmpty(target) ? codeAddress : target;
    }

    public static String getBrand() {
        return Build.MODEL;
    }

    public static String getFactory() {
        return Build.MANUFACTURER;
    }

    public static String getAndroidVerion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            // Looking up the app's own package is not expected to fail, but a failure still maps
            // to "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 用户设置的设备名称，未设置时为 Build.DEVICE
     */
    public static String getDeviceUser(Context context) {
        // Settings.Global.DEVICE_NAME exists only from API 25, so older devices go straight to the
        // Build.DEVICE fallback.
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME) : null;
        return TextUtils.isEmpty(name) ? Build.DEVICE : name;
    }

    /**
     * 设备 cookie：由 ANDROID_ID 与机型算出的 UUID，同一设备不变
     */
    public static String getDeviceCookie(Context context) {
        String seed = getANDROID_ID(context) + Build.MANUFACTURER + Build.MODEL;
        // nameUUIDFromBytes gives a name-based (MD5) UUID, so the same seed always produces the
        // same string. It changes only if ANDROID_ID or the build strings change.
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    /**
     * 安装内唯一的 id（作 idfv 上报），首次生成后保存在 analysis_sp_name/yz_cps_id
     */
    public static synchronized String getYZCpsId(Context context) {
        // synchronized so that two concurrent first calls cannot store two different ids. apply
        // updates the in-memory preferences at once, so the second caller sees the first id.
        String id = getSaveString(context, "analysis_sp_name", "yz_cps_id");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            createSaveString(context, "analysis_sp_name", "yz_cps_id", id);
        }
        return id;
    }

    public static String getANDROID_ID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 需要 READ_PHONE_STATE；无权限或系统拒绝时为 ""
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getPhoneImei(Context context) {
        // The permission check avoids the normal SecurityException, and the catch maps any
        // exception the system still throws to "".
        if (!granted(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from API 26; earlier versions use getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getPhoneNumber(Context context) {
        if (!granted(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the current orientation, so the same screen reads "1080*2340" in portrait and
        // "2340*1080" in landscape.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 内存与存储大小，单位字节
     */
    public static String getMemTotalSize(Context context) {
        return String.valueOf(memoryInfo(context).totalMem);
    }

    public static String getMemAvailableSize(Context context) {
        return String.valueOf(memoryInfo(context).availMem);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        // Each call fills a fresh MemoryInfo, so the total and available values come from separate
        // queries.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static String getRomTotalSize(Context context) {
        // Measures the partition behind the data directory, which holds app-private storage.
        return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
    }

    public static String getRomAvailableSize(Context context) {
        return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
    }

    public static String getBattery() {
        return BatteryReceiver.getBattery();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 存在已启用的 tun / ppp / pptp 网卡即视为使用 VPN
     */
    public static boolean isVpnUsed() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Example: an active "tun0" returns true, while "wlan0" does not match. Interfaces
                // that are down are ignored, and errors return false.
                if (ni.isUp() && ni.getName().matches("(tun|ppp|pptp).*")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isRootSystem() {
        String[] dirs = {"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/", "/system/sd/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/vendor/bin/"};
        for (String dir : dirs) {
            // Only checks that an su file exists; it does not check whether it can be run.
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHarmonyOS() {
        try {
            // Read by reflection; on devices without that class the lookup throws and the method
            // returns false.
            Object brand = Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 当前网络类型：WIFI、ETHERNET、2G、3G、4G、5G、MOBILE（未知制式）；无网络时为 ""
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // The type is checked before the subtype because the subtype only carries meaning for
        // mobile networks.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "ETHERNET";
        }
        // Example: LTE gives "4G", while an unknown or zero subtype falls to "MOBILE". IWLAN is
        // counted as 4G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    public static String getNetOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static void getNetSignal(Context context, DeviceInfo.DbmCallback callback) {
        // Synchronous: the callback runs on the caller's thread before this returns, and receives
        // the 0-4 level rather than dBm.
        callback.onNetDbm(signal(context, false));
    }

    public static void getNetworkDbm(Context context, DeviceInfo.DbmCallback callback) {
        // Same path as getNetSignal, but the callback gets a dBm value.
        callback.onNetDbm(signal(context, true));
    }

    /**
     * 信号：WIFI 取 RSSI，移动网络取 SignalStrength；dbm 为 false 时给 0-4 的格数。取不到为 "0"
     */
    @SuppressWarnings("deprecation")
    protected static String signal(Context context, boolean dbm) {
        try {
            // For Wi-Fi, calculateSignalLevel(rssi, 5) maps the RSSI to a level from 0 to 4, and
            // dbm mode returns the raw RSSI.
            if ("WIFI".equals(getNetworkType(context))) {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int rssi = wm.getConnectionInfo().getRssi();
                return String.valueOf(dbm ? rssi : WifiManager.calculateSignalLevel(rssi, 5));
            }
            // getSignalStrength needs API 29, so older devices on mobile data always get "0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                SignalStrength ss = tm.getSignalStrength();
                if (ss != null) {
                    if (!dbm) {
                        return String.valueOf(ss.getLevel());
                    }
                    List<CellSignalStrength> cells = ss.getCellSignalStrengths();
                    // dBm comes from the first cell entry only; an empty list or a null
                    // SignalStrength returns "0".
                    if (!cells.isEmpty()) {
                        return String.valueOf(cells.get(0).getDbm());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * 当前网络的 LinkProperties，取不到为 null
     */
    private static LinkProperties activeLink(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetwork needs API 23. The Throwable catch also covers the missing method on
            // older devices and a null service.
            return cm.getLinkProperties(cm.getActiveNetwork());
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 当前网络的 DNS 服务器地址，以 "|" 分隔；取不到为 ""
     */
    public static String getDns(Context context) {
        LinkProperties lp = activeLink(context);
        StringBuilder sb = new StringBuilder();
        if (lp != null) {
            for (InetAddress dns : lp.getDnsServers()) {
                // Example: two DNS servers give "a|b". No active network gives "".
                sb.append(sb.length() > 0 ? "|" : "").append(dns.getHostAddress());
            }
        }
        return sb.toString();
    }

    /**
     * 默认路由的网关地址，以 "|" 分隔；取不到为 ""
     */
    public static String getEthernetRouteIpAddress() {
        // There is no Context parameter, so the application is obtained by reflection. If that
        // returns null, activeLink catches the failure and the result is "".
        LinkProperties lp = activeLink(application());
        StringBuilder sb = new StringBuilder();
        if (lp != null) {
            for (RouteInfo route : lp.getRoutes()) {
                // Keeps only default routes that have a gateway, skipping on-link routes.
                if (route.isDefaultRoute() && route.getGateway() != null) {
                    sb.append(sb.length() > 0 ? "|" : "").append(route.getGateway().getHostAddress());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 本机各已启用网卡（回环除外）的地址：{"wlan0":["192.168.1.2", ...], ...}
     */
    public static String getIpDetail() {
        JSONObject ret = new JSONObject();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Down and loopback interfaces are skipped; each remaining interface lists all of
                // its IPv4 and IPv6 addresses.
                if (ni.isUp() && !ni.isLoopback()) {
                    JSONArray ips = new JSONArray();
                    for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                        ips.put(address.getHostAddress());
                    }
                    ret.put(ni.getName(), ips);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * 在后台线程取出口 ip（发往外网时本机使用的源地址，不发送数据）与本地 DNS，
     * 以 {"ip", "dns"} 交给回调
     */
    public static void getIPAndLocalDNS(final OnIpAndLocalDnsCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String ip = "";
                // Connecting a UDP socket sends no packet; it only chooses a route and therefore a
                // local source address. With no route the call throws and ip stays "".
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.connect(InetAddress.getByName(getTargetIp("8.8.8.8")), 53);
                    ip = socket.getLocalAddress().getHostAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("ip", ip);
                    // No Context is passed in, so DNS uses the application obtained by reflection,
                    // and a null result gives "".
                    Context app = application();
                    ret.put("dns", app == null ? "" : getDns(app));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on the executor thread, not the caller's thread.
                callback.onResult(ret.toString());
            }
        });
    }

    private static Context application() {
        try {
            // Calls ActivityThread.currentApplication by reflection; any failure yields null, and
            // callers treat that as "no data".
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * 用系统 ping 向 host 发 count 个包（间隔 0.2 秒），结果同 {@link #ping}
     */
    public static String getPingInfo(int count, String host) {
        // Example: count 4 runs ping(host, 4, "0.2", 56).
        return ping(host, count, "0.2", 56);
    }

    /**
     * 运行系统 ping，返回 JSON：ip、packetstransmitted、received，有回包时另有 min/avg/max/mdev（毫秒）；
     * 域名解析失败或 ping 无统计输出时为 ""
     */
    public static String ping(String host, int count, String interval, int size) {
        try {
            // Resolves the host first, blocking the caller. An unknown host throws and the result
            // is "".
            String ip = InetAddress.getByName(host).getHostAddress();
            // Example: count 4 at interval "0.2" gives ceil(0.8) + 2 = 3 seconds. -w caps the
            // total run so runCommand returns.
            int deadline = (int) Math.ceil(count * Double.parseDouble(interval)) + 2;
            String out = runCommand("ping", "-c", String.valueOf(count), "-i", interval,
                    "-s", String.valueOf(size), "-w", String.valueOf(deadline), ip);
            Matcher counts = PING_COUNT.matcher(out);
            // No summary line, for example when ping cannot run and the output is "", gives "".
            if (!counts.find()) {
                return "";
            }
            JSONObject ret = new JSONObject();
            ret.put("ip", ip);
            ret.put("packetstransmitted", counts.group(1));
            ret.put("received", counts.group(2));
            Matcher rtt = PING_RTT.matcher(out);
            // If every packet is lost there is no round-trip line, so min, avg, max and mdev are
            // absent.
            if (rtt.find()) {
                ret.put("min", rtt.group(1));
                ret.put("avg", rtt.group(2));
                ret.put("max", rtt.group(3));
                ret.put("mdev", rtt.group(4));
            }
            return ret.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 运行命令，返回标准输出与错误输出；无法运行时为 ""
     */
    public static String runCommand(String... command) {
        StringBuilder out = new StringBuilder();
        try {
            // Merging stderr into stdout means error text is captured as well and a full stderr
            // pipe cannot stall the process. The exit code is ignored.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    public static String getSaveString(Context context, String spName, String key) {
        // A missing key returns "".
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void createSaveString(Context context, String spName, String key, String value) {
        // apply writes to disk asynchronously, but the new value is readable at once within this
        // process.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getFingerprintId(Context context) {
        // Returns "" until another part of the program stores this key.
        return getSaveString(context, "collect_sp_name", "fingerprint_id");
    }

    /**
     * 在后台线程读取 Google 广告 id，成功则存入 analysis_sp_name/google_ad_id；
     * 读取失败时回调已保存的值（没有则为 ""）
     */
    public static void getGoogleAdId(final Context context, final OnGoogleAdIdListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String id = "";
                try {
                    id = AdvertisingIdClient.getGoogleAdId(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Falling back to the cached id means a failed lookup, for example without Play
                // services, still reports the last known id. The listener runs on the executor
                // thread.
                if (TextUtils.isEmpty(id)) {
                    id = getSaveString(context, "analysis_sp_name", "google_ad_id");
                } else {
                    createSaveString(context, "analysis_sp_name", "google_ad_id", id);
                }
                listener.onResult(id);
            }
        });
    }
}

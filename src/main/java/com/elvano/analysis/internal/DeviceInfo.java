/*
 * Gathers device, app, storage and network attributes in one process-wide instance and turns them
 * into JSON payloads for analytics reporting. Most getters read a value once through Tools or
 * YZIDUtils and keep it in a field, so later calls reuse the first result; a few re-read when the
 * cached value is empty, and some query fresh on every call. Callers supply the Context through
 * setContext or the toJson and config methods, which store it; until then, context-based getters
 * return null. The two network-config methods run pings and IP and route lookups on an executor
 * and store the results in fields that toJsonNetData later reads. Each string serializer checks
 * AnalysisSDK's isHttpReport flag and, when it is false, sends a reduced payload built around
 * idfv.
 */
package com.elvano.analysis.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.elvano.analysis.AnalysisLog;
import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.callback.OnIpAndLocalDnsCallback;
import com.elvano.analysis.callback.OnNetConfigCallback;
import com.elvano.analysis.callback.OnNewNetConfigCallback;
import com.elvano.analysis.internal.executor.NetworkExecutor;
import com.elvano.analysis.yzid.YZIDUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance holds every cached value, so a value read once is shared by all callers for
 * the life of the process. The fields are plain, unsynchronized members written by both caller
 * threads and the network executor.
 */
public class DeviceInfo {

    /**
     * The most recent Context passed to any toJson or config method replaces this one, so the
     * latest caller's context is used for later lazy reads.
     */
    private Context mContext;
    private String deviceName;
    private String deviceCookie;
    private String cpsid;
    private String imei;
    private String root;
    private String isHarmonyOS;
    private String os;
    private String packageName;
    private String version;
    private String model;
    private String factory;
    private String deviceId;
    private String newDeviceId;
    private String resolution;
    private String totalRomSize;
    private String totalMemSize;
    /**
     * Starts at "0", so getNetDbm reports "0" until a signal callback stores a reading.
     */
    private String netDbm = "0";
    private String signalLevel;
    private String ipOut;
    private String phone;
    private String androidId;
    private String googleId;
    private String routings;
    private String ipInfo;
    private String pingInfo;
    private String netOperator;
    private String isNotification;
    private String isVpnUsed;
    private String availableRomSize;
    private String availableMemSize;
    /**
     * An empty string means not yet computed, because isSimulator tests with TextUtils.isEmpty;
     * once set it holds "1" or "0".
     */
    private String mIsSimulator = "";
    /**
     * One executor per instance, and so one for the process, is shared by getNetWorkConfig and
     * getNewNetWorkConfig.
     */
    private Executor networkConfigExecutor = new NetworkExecutor();

    /**
     * Holder idiom: InstanceImpl is initialized on the first call, and JVM class initialization
     * creates the instance exactly once even under concurrent first calls.
     */
    public static final DeviceInfo getInstance() {
        return InstanceImpl.mInstance;
    }

    private DeviceInfo() {
    }

    private static class InstanceImpl {
        private static final DeviceInfo mInstance = new DeviceInfo();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * A null result from Tools becomes "" so it is not fetched again. Without a context the field
     * stays null and the next call retries.
     */
    public String getDeviceName() {
        if (deviceName == null) {
            if (mContext != null) {
                deviceName = Tools.getDeviceUser(mContext);
                if (deviceName == null) {
                    deviceName = "";
                }
            }
        }
        return deviceName;
    }

    private String getDeviceCookie() {
        if (deviceCookie == null) {
            if (mContext != null) {
                deviceCookie = Tools.getDeviceCookie(mContext);
                if (deviceCookie == null) {
                    deviceCookie = "";
                }
            }
        }
        return deviceCookie;
    }

    /**
     * A null from Tools is stored as null, so the lookup repeats on every call until it yields a
     * value.
     */
    public String getCpsid() {
        if (cpsid == null) {
            if (mContext != null) {
                cpsid = Tools.getYZCpsId(mContext);
            }
        }
        return cpsid;
    }

    /**
     * Unlike most getters, an empty result is also retried, so an IMEI that was unreadable earlier
     * can still be picked up later.
     */
    public String getImei() {
        if (imei == null || "".equals(imei)) {
            if (mContext != null) {
                imei = Tools.getPhoneImei(mContext);
            }
        }
        return imei;
    }

    /**
     * Cached as "1" or "0" after one check, and needs no context.
     */
    private String getRoot() {
        if (root == null) {
            root = Tools.isRootSystem() ? "1" : "0";
        }
        return root;
    }

    public String getOs() {
        if (os == null) {
            os = Tools.getAndroidVerion();
        }
        return os;
    }

    /**
     * The empty check covers both null and "". After the first call the field is always "1" or
     * "0", so the check runs once.
     */
    public String isHarmonyOS() {
        if (TextUtils.isEmpty(isHarmonyOS)) {
            isHarmonyOS = Tools.isHarmonyOS() ? "1" : "0";
        }
        return isHarmonyOS;
    }

    public String getPackageName() {
        if (packageName == null) {
            if (mContext != null) {
                packageName = Tools.getPackageName(mContext);
            }
        }
        return packageName;
    }

    public String getVersion() {
        if (version == null) {
            if (mContext != null) {
                version = Tools.getVersionName(mContext);
            }
        }
        return version;
    }

    public String getModel() {
        if (model == null) {
            model = Tools.getBrand();
            if (model == null) {
                model = "";
            }
        }
        return model;
    }

    public String getFactory() {
        if (factory == null) {
            factory = Tools.getFactory();
            if (factory == null) {
                factory = "";
            }
        }
        return factory;
    }


    /**
     * Returns nothing; the level arrives through the callback into signalLevel, which
     * toJsonNetData reads later. If the callback has not fired yet, that field is still null.
     */
    public void getSignalLevel() {
        if (mContext != null) {
            Tools.getNetSignal(mContext, new DbmCallback() {
                @Override
                public void onNetDbm(String dbm) {
                    signalLevel = dbm;
                }
            });
        }
    }

    /**
     * The result lands in ipOut only when Tools invokes the callback, so it is not yet available
     * when this method returns.
     */
    public void getIPAndLocalDNS() {
        Tools.getIPAndLocalDNS(new OnIpAndLocalDnsCallback() {
            @Override
            public void onResult(String result) {
                DeviceInfo.this.ipOut = result;
            }
        });
    }

    /**
     * Not cached, so every network-config run reads the current route addresses.
     */
    private String getRoutings() {
        return Tools.getEthernetRouteIpAddress();
    }

    public String getAndroidId() {
        if (androidId == null) {
            if (mContext != null) {
                androidId = Tools.getANDROID_ID(mContext);
            }
        }
        return androidId;
    }

    private String getIpInfo() {
        return Tools.getIpDetail();
    }

    /**
     * Returns the field as it stands now. On the first call it stays null unless the listener runs
     * before Tools.getGoogleAdId returns, so the id usually appears only on a later call.
     */
    private String getGoogleId() {
        if (googleId == null) {
            if (mContext != null) {
                Tools.getGoogleAdId(mContext, new OnGoogleAdIdListener() {
                    @Override
                    public void onResult(String result) {
                        DeviceInfo.this.googleId = result;
                    }
                });
            }
        }
        return googleId;
    }

    private String getPingInfo(String host) {
        JSONArray jsonArray = new JSONArray();
        String pingInfo = Tools.getPingInfo(10, host);
        String dnsPingInfo = Tools.getPingInfo(10, Tools.getTargetIp("8.8.8.8"));
        String ping_info = "";
        if (AnalysisSDK.getInstance().isForeign) {
            try {
                JSONObject object = new JSONObject();
                object.put("host", host);
                object.put("data", pingInfo);
                jsonArray.put(object);
                JSONObject dnsObject = new JSONObject();
                dnsObject.put("host", "8.8.8.8");
                dnsObject.put("data", dnsPingInfo);
                jsonArray.put(dnsObject);
                ping_info = jsonArray.toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("host", host);
                object.put("data", pingInfo);
                jsonArray.put(object);
                JSONObject dnsObject = new JSONObject();
                dnsObject.put("host", "8.8.8.8");
                dnsObject.put("data", dnsPingInfo);
                jsonArray.put(dnsObject);
                ping_info = jsonArray.toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ping_info;
    }


    /**
     * No null-to-empty conversion here, so a null result is retried on the next call.
     */
    public String getResolution() {
        if (resolution == null) {
            if (mContext != null) {
                resolution = Tools.getResolution(mContext);
            }
        }
        return resolution;
    }

    /**
     * Total sizes are fixed, so caching the first reading is enough. A null becomes "" and is not
     * fetched again.
     */
    public String getTotalRomSize() {
        if (totalRomSize == null) {
            if (mContext != null) {
                totalRomSize = Tools.getRomTotalSize(mContext);
                if (totalRomSize == null) {
                    totalRomSize = "";
                }
            }
        }
        return totalRomSize;
    }

    public String getTotalMemSize() {
        if (totalMemSize == null) {
            if (mContext != null) {
                totalMemSize = Tools.getMemTotalSize(mContext);
                if (totalMemSize == null) {
                    totalMemSize = "";
                }
            }
        }
        return totalMemSize;
    }

    /**
     * Wraps the id from YZIDUtils in fixed markers; for example, an id of "abc" gives "0_abc_0". A
     * null id becomes "0_null_0" through string concatenation.
     */
    private String getDeviceId() {
        if (deviceId == null) {
            if (mContext != null) {
                deviceId = "0_" + YZIDUtils.getANDROID_ID(mContext) + "_0";
            }
        }
        return deviceId;
    }

    /**
     * The same YZIDUtils id as getDeviceId, but without the "0_" and "_0" wrappers.
     */
    private String getNewDeviceId() {
        if (newDeviceId == null) {
            if (mContext != null) {
                newDeviceId = YZIDUtils.getANDROID_ID(mContext);
            }
        }
        return newDeviceId;
    }

    /**
     * Always returns "", so phone_number is sent empty in every payload.
     */
    private String getPhone() {
        return "";
    }

    /**
     * Not cached, so a change of locale shows up in the next payload.
     */
    public String getLanguage() {
        return Tools.getLanguage();
    }

    /**
     * Not cached, so each payload reflects the connection type at the moment it is built. Returns
     * "" rather than null when there is no context.
     */
    public String getNetType() {
        String netType = "";
        if (mContext != null) {
            netType = Tools.getNetworkType(mContext);
            if (netType == null) {
                netType = "";
            }
        }
        return netType;
    }

    /**
     * Returns the field before the callback can update it, so a call sees the previous reading, or
     * "0" on the first call, unless Tools calls back synchronously.
     */
    private String getNetDbm() {
        Tools.getNetworkDbm(mContext, new DbmCallback() {
            @Override
            public void onNetDbm(String dbm) {
                netDbm = dbm;
            }
        });
        return netDbm;
    }

    /**
     * Re-queries while the cached value is empty, so an operator that was unavailable at first can
     * be filled in later.
     */
    public String getNetOperator() {
        if (TextUtils.isEmpty(netOperator)) {
            if (mContext != null) {
                netOperator = Tools.getNetOperator(mContext);
                if (netOperator == null) {
                    netOperator = "";
                }
            }
        }
        return netOperator;
    }

    /**
     * Stored as "1" or "0" once a context is present. After that it is not re-read, even if
     * notification permission changes.
     */
    private String getIsNotify() {
        if (TextUtils.isEmpty(isNotification)) {
            if (mContext != null) {
                isNotification = Tools.isNotificationEnabled(mContext) ? "1" : "0";
            }
        }
        return isNotification;
    }

    /**
     * Cached after the first check, so later payloads keep the first VPN state.
     */
    public String getIsVpn() {
        if (TextUtils.isEmpty(isVpnUsed)) {
            isVpnUsed = Tools.isVpnUsed() ? "1" : "0";
        }
        return isVpnUsed;
    }

    /**
     * Although free space changes, a non-empty value is cached, so every later payload repeats the
     * first reading. The same holds for available memory below.
     */
    public String getAvailableRomSize() {
        if (TextUtils.isEmpty(availableRomSize)) {
            if (mContext != null) {
                availableRomSize = Tools.getRomAvailableSize(mContext);
                if (availableRomSize == null) {
                    availableRomSize = "";
                }
            }
        }
        return availableRomSize;
    }

    public String getAvailableMemSize() {
        if (TextUtils.isEmpty(availableMemSize)) {
            if (mContext != null) {
                availableMemSize = Tools.getMemAvailableSize(mContext);
                if (availableMemSize == null) {
                    availableMemSize = "";
                }
            }
        }
        return availableMemSize;
    }

    /**
     * Read fresh on every call, so each payload carries the current battery value.
     */
    private String getBatteryRemain() {
        return Tools.getBattery();
    }

    /**
     * A null context yields the serialized empty object. The context is stored before the consent
     * check, so getCpsid in the reduced path can use it.
     */
    public String toJson(Context context) {
        com.elvano.android.framework.json.JSONObject ret = new com.elvano.android.framework.json.JSONObject();
        if (context == null) {
            return ret.toJSONString();
        }
        mContext = context;
        // Without report consent, the payload holds only idfv.
        if (!AnalysisSDK.getInstance().isHttpReport) {
            //用户未授权，只采集idfv字段
            ret.put("idfv", getCpsid());
            AnalysisLog.e("DeviceInfo", "用户未授权，不采集设备相关信息(toJson)!");
            return ret.toJSONString();
        }

        // The keys and their order match the device block in toJsonBehaviorData and toJsonNetData.
        // A change here should be mirrored there to keep the payloads consistent.
        ret.put("new_device_id", getNewDeviceId());
        ret.put("device_id", getDeviceId());
        ret.put("device_name", getDeviceName());
        ret.put("device_cookie", getDeviceCookie());
        ret.put("os", getOs());
        ret.put("package_name", getPackageName());
        ret.put("version", getVersion());
        ret.put("model", getModel());
        ret.put("factory", getFactory());
        ret.put("resolution", getResolution());
        ret.put("total_disk_size", getTotalRomSize());
        ret.put("total_mem_size", getTotalMemSize());
        ret.put("phone_number", getPhone());
        ret.put("jailbreak", getRoot());
        ret.put("idfv", getCpsid());
        ret.put("net_type", getNetType());
        ret.put("net_operator", getNetOperator());
        ret.put("language", getLanguage());
        ret.put("is_notify", getIsNotify());
        ret.put("is_vpn", getIsVpn());
        ret.put("battery_remain", getBatteryRemain());
        ret.put("available_disk_size", getAvailableRomSize());
        ret.put("available_mem_size", getAvailableMemSize());


        return ret.toJSONString();
    }

    /**
     * Builds the same consent-gated device block as toJson and adds behavior-event fields. The
     * country, city, language_sys, client_ip and ad fields are always empty strings.
     */
    public String toJsonBehaviorData(Context context) {
        com.elvano.android.framework.json.JSONObject ret = new com.elvano.android.framework.json.JSONObject();
        if (context == null) {
            return ret.toJSONString();
        }
        mContext = context;
        // Even without consent, the language, app version and timestamp are sent, together with
        // the fixed tag.
        if (!AnalysisSDK.getInstance().isHttpReport) {
            //用户未授权，只采集idfv字段
            ret.put("idfv", getCpsid());
            //更新设备基本信息
            ret.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000)));
            ret.put("country", "");
            ret.put("city", "");
            ret.put("language_device", getLanguage());
            ret.put("game_version", getVersion());
            ret.put("language_sys", "");
            ret.put("client_ip", "");
            //广告id
            ret.put("ad_id", "");
            //广告代理商
            ret.put("ad_agent", "");
            //广告来源
            ret.put("ad_source", "");
            //行为事件类型
            ret.put("tag", "collect_sdk_behavior_data");

            AnalysisLog.e("DeviceInfo", "用户未授权，不采集设备相关信息(toJsonBehaviorData)!");
            return ret.toJSONString();
        }

        ret.put("new_device_id", getNewDeviceId());
        ret.put("device_id", getDeviceId());
        ret.put("device_name", getDeviceName());
        ret.put("device_cookie", getDeviceCookie());
        ret.put("os", getOs());
        ret.put("package_name", getPackageName());
        ret.put("version", getVersion());
        ret.put("model", getModel());
        ret.put("factory", getFactory());
        ret.put("resolution", getResolution());
        ret.put("total_disk_size", getTotalRomSize());
        ret.put("total_mem_size", getTotalMemSize());
        ret.put("phone_number", getPhone());
        ret.put("jailbreak", getRoot());
        ret.put("idfv", getCpsid());
        ret.put("net_type", getNetType());
        ret.put("net_operator", getNetOperator());
        ret.put("language", getLanguage());
        ret.put("is_notify", getIsNotify());
        ret.put("is_vpn", getIsVpn());
        ret.put("battery_remain", getBatteryRemain());
        ret.put("available_disk_size", getAvailableRomSize());
        ret.put("available_mem_size", getAvailableMemSize());
        //更新设备基本信息
        ret.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000)));
        ret.put("country", "");
        ret.put("city", "");
        // language_device duplicates the language value, and game_version duplicates version.
        ret.put("language_device", getLanguage());
        ret.put("game_version", getVersion());
        ret.put("language_sys", "");
        ret.put("client_ip", "");
        //广告id
        ret.put("ad_id", "");
        //广告代理商
        ret.put("ad_agent", "");
        //广告来源
        ret.put("ad_source", "");
        //行为事件类型
        ret.put("tag", "collect_sdk_behavior_data");

        return ret.toJSONString();
    }

    /**
     * Returns 32 lowercase hex characters of the MD5 of the UTF-8 bytes. Each byte is masked into
     * 0..255 and padded to two digits, so byte 0x0a gives "0a" and byte -1 gives "ff". Empty input
     * returns "" instead of the digest of no bytes, and null input throws.
     */
    public String md5Decode32(String content) {
        if (content.isEmpty()) {
            return "";
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        byte[] bytes = new byte[0];
        try {
            bytes = digest.digest(content.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            int i = b & 0xff;
            if (i < 0x10) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(i));
        }
        return builder.toString();
    }

    /**
     * Receives a signal reading as a string; used by getSignalLevel and getNetDbm.
     */
    public interface DbmCallback {
        void onNetDbm(String s);
    }

    /**
     * Stores ipInfo and routings but hands the ping JSON to the callback instead of the pingInfo
     * field, so toJsonNetData does not see it. With a null context nothing runs and the callback
     * is never called.
     */
    public void getNewNetWorkConfig(Context context, final String host, final OnNewNetConfigCallback configCallback) {
        if (context != null) {
            mContext = context;
            networkConfigExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String pingInfo = getPingInfo(host);
                    ipInfo = getIpInfo();
                    routings = getRoutings();
                    // These two calls only start asynchronous lookups, so the callback below can
                    // fire before ipOut and signalLevel are set.
                    getIPAndLocalDNS();
                    getSignalLevel();
                    if (configCallback != null) {
                        configCallback.onResult(pingInfo);
                    }
                }
            });
        }
    }

    /**
     * Unlike getNewNetWorkConfig, this stores the ping JSON in pingInfo for toJsonNetData and
     * calls back with no data. The callback only marks that the synchronous parts have finished.
     */
    public void getNetWorkConfig(Context context, final String host, final OnNetConfigCallback configCallback) {
        if (context != null) {
            mContext = context;
            networkConfigExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    pingInfo = getPingInfo(host);
                    ipInfo = getIpInfo();
                    routings = getRoutings();
                    getIPAndLocalDNS();
                    getSignalLevel();
                    if (configCallback != null) {
                        configCallback.onResult();
                    }
                }
            });
        }
    }


    /**
     * Without consent, the payload matches toJsonBehaviorData's reduced one except for the tag.
     * With consent, the full device block is followed by the network fields.
     */
    public String toJsonNetData(Context context) {
        com.elvano.android.framework.json.JSONObject ret = new com.elvano.android.framework.json.JSONObject();
        if (context == null) {
            return ret.toJSONString();
        }
        mContext = context;
        // Same consent rule as toJsonBehaviorData, but tagged as network info and without any of the network
        // fields.
        if (!AnalysisSDK.getInstance().isHttpReport) {
            //用户未授权，只采集idfv字段
            ret.put("idfv", getCpsid());
            //更新设备基本信息
            ret.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000)));
            ret.put("country", "");
            ret.put("city", "");
            ret.put("language_device", getLanguage());
            ret.put("game_version", getVersion());
            ret.put("language_sys", "");
            ret.put("client_ip", "");
            //广告id
            ret.put("ad_id", "");
            //广告代理商
            ret.put("ad_agent", "");
            //广告来源
            ret.put("ad_source", "");
            //行为事件类型
            ret.put("tag", "collect_sdk_network_info");

            AnalysisLog.e("DeviceInfo", "用户未授权，不采集设备相关信息(toJsonNetData)!");
            return ret.toJSONString();
        }

        ret.put("new_device_id", getNewDeviceId());
        ret.put("device_id", getDeviceId());
        ret.put("device_name", getDeviceName());
        ret.put("device_cookie", getDeviceCookie());
        ret.put("os", getOs());
        ret.put("package_name", getPackageName());
        ret.put("version", getVersion());
        ret.put("model", getModel());
        ret.put("factory", getFactory());
        ret.put("resolution", getResolution());
        ret.put("total_disk_size", getTotalRomSize());
        ret.put("total_mem_size", getTotalMemSize());
        ret.put("phone_number", getPhone());
        ret.put("jailbreak", getRoot());
        ret.put("idfv", getCpsid());
        ret.put("net_type", getNetType());
        ret.put("net_operator", getNetOperator());
        ret.put("language", getLanguage());
        ret.put("is_notify", getIsNotify());
        ret.put("is_vpn", getIsVpn());
        ret.put("battery_remain", getBatteryRemain());
        ret.put("available_disk_size", getAvailableRomSize());
        ret.put("available_mem_size", getAvailableMemSize());

        // These values come from the last network-config run. Fields that no run or callback has
        // set yet are passed as null.
        ret.put("tag", "collect_sdk_network_info");
        ret.put("signal_level", signalLevel);
        ret.put("ip_out", ipOut);
        ret.put("routings", routings);
        ret.put("ip_info", ipInfo);
        // The ping result is added only when a getNetWorkConfig run stored a non-empty string.
        if (pingInfo != null && pingInfo.isEmpty() == false) {
            ret.put("ping_info", pingInfo);
        }
        return ret.toJSONString();
    }

    /**
     * Adds keys to the caller's object and returns that same object, with no consent check. If a
     * put throws JSONException, the keys added before it remain and the object is still returned.
     */
    public JSONObject toJsonFunnel(Context context, JSONObject object) {
        mContext = context;
        try {
            JSONObject deviceIds = new JSONObject();
            object.put("os_type", "Android");
            // The OS version and package name are read directly from Tools on each call, skipping
            // the cached getters.
            object.put("os_version", Tools.getAndroidVerion());
            object.put("package_name", Tools.getPackageName(mContext));
            // The version reported here is the SDK's own, while package_version below holds the
            // app's version.
            object.put("client_version", AnalysisSDK.getInstance().getVersion());

            object.put("is_harmony_os", isHarmonyOS());
            object.put("is_simulator", isSimulator());
            object.put("language", getLanguage());
            object.put("country", Locale.getDefault().getCountry());
            object.put("is_vpn", getIsVpn());

            object.put("available_disk_size", getAvailableRomSize());
            object.put("total_disk_size", getTotalRomSize());
            object.put("available_mem_size", getAvailableMemSize());
            object.put("total_mem_size", getTotalMemSize());

            object.put("model", getModel());
            object.put("factory", getFactory());
            object.put("resolution", getResolution());
            object.put("device_name", getDeviceName());
            object.put("net_type", getNetType());
            object.put("net_operator", getNetOperator());
            object.put("package_version", getVersion());

            // The identifiers are collected in a separate object and stored as its string form
            // under device_id, not as a nested object.
            deviceIds.put("elvano_id", OpenIdUtils.getInstance().getElvanoId(mContext));
            deviceIds.put("shumei_id", OpenIdUtils.getInstance().getShumeiId(mContext));
            deviceIds.put("fingerprint_id", Tools.getFingerprintId(mContext));

            // client_id repeats the value of elvano_id.
            deviceIds.put("client_id", OpenIdUtils.getInstance().getElvanoId(mContext));
            deviceIds.put("android_id", getAndroidId());
            deviceIds.put("idfv", getCpsid());
            // The IMEI is always sent empty here; getImei is not consulted.
            deviceIds.put("imei", "");
            // With Android's org.json, putting a null value removes the key, so google_id is
            // absent until the listener from getGoogleId has stored an id.
            deviceIds.put("google_id", getGoogleId());
            object.put("device_id", deviceIds.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 判断是否为模拟器，"1" 为模拟器，"0" 为真机，结果会被缓存
     */
    public String isSimulator() {
        // With no context, returns "" and caches nothing, so the next call with a context runs the
        // full check.
        if (mContext != null) {
            if (TextUtils.isEmpty(mIsSimulator)) {
                boolean isPstn = false;
                // Builds a dial intent for a fixed number only to ask whether any activity can
                // handle dialing.
                String url = "tel:" + "1234567899";
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setAction(Intent.ACTION_DIAL);
                // 是否可以处理跳转到拨号的 Intent
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    isPstn = true;
                }
                // Any single match gives "1". Because && binds tighter than ||, the brand and
                // device test counts only when both start with "generic".
                if (Build.FINGERPRINT.startsWith("generic")
                        || Build.FINGERPRINT.toLowerCase().contains("vbox")
                        || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                        || Build.MODEL.contains("google_sdk")
                        || Build.MODEL.contains("Emulator")
                        || Build.MODEL.contains("MuMu")
                        || Build.MODEL.contains("virtual")
                        || Build.SERIAL.equalsIgnoreCase("android")
                        || Build.MANUFACTURER.contains("Genymotion")
                        || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                        || "google_sdk".equals(Build.PRODUCT)
                        || !isPstn) {
                    // The result is cached, so the build checks and the dial-intent lookup run at
                    // most once per process once a context is set.
                    mIsSimulator = "1";
                } else {
                    mIsSimulator = "0";
                }
            }
        }
        return mIsSimulator;
    }

}

/*
 * Gathers device, app and network attributes as strings for SDK initialization, held in one
 * process-wide instance. Most getters ask Tools once, passing mContext where needed, and cache the
 * answer in a field, so later calls return the stored string. A few getters query Tools on every
 * call: routing, IP details, ping data, language, network type and battery. Boolean checks are
 * stored as "1" or "0". Signal level and network dBm arrive through DbmCallback, which writes the
 * reported value into a field instead of returning it.
 */
package com.prinodor.gnms.base;

import android.content.Context;
import android.text.TextUtils;

import com.prinodor.gnms.GNMSDK;
import com.prinodor.gnms.fuction.executor.PingExecutor;

import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取SDK初始化时所需的参数
 */
public class DeviceInfo {
    private DeviceInfo() {
    }

    /**
     * The JVM initializes the holder class InstanceImpl only on this first call, so the single
     * instance is created then, without explicit locking.
     */
    public static final DeviceInfo getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final DeviceInfo mInstance = new DeviceInfo();
    }

    /**
     * The Context handed to every Tools call that needs one; getters read it at call time and
     * cache whatever it yields.
     */
    private Context mContext;
    private String deviceName;
    private String deviceCookie;
    private String cpsid;
    private String newDeviceId;
    private String root;
    private String os;
    private String packageName;
    private String version;
    private String model;
    private String factory;
    private String signalLevel;
    private String ipInfo;
    private String resolution;
    private String totalRomSize;
    private String totalMemSize;
    /**
     * Starts at "0" so getNetDbm has something to return before any callback has reported a
     * reading.
     */
    private String netDbm = "0";
    private String isNotification;
    private String isVpnUsed;
    private String availableRomSize;
    private String availableMemSize;
    private String netOperator;
    private String phone;
    private String routings;
    private String ipOut;
    private String pingInfo;
    private String deviceId;
    private String isHarmonyOS;

    private Executor networkConfigExecutor = new PingExecutor();

    private String getDeviceName() {
        // Null means "not read yet". A null from Tools is turned into "", so the lookup runs only
        // once even when it fails.
        if (deviceName == null) {
            deviceName = Tools.getDeviceUser(mContext);
            if (deviceName == null) {
                deviceName = "";
            }
        }
        return deviceName;
    }

    private String getDeviceCookie() {
        if (deviceCookie == null) {
            deviceCookie = Tools.getDeviceCookie(mContext);
            if (deviceCookie == null) {
                deviceCookie = "";
            }
        }
        return deviceCookie;
    }

    private String getCpsid() {
        // Unlike getDeviceName, a null from Tools is stored as is, so the lookup repeats on every
        // call until it yields a value; the same holds for os, packageName, version and
        // resolution.
        if (cpsid == null) {
            cpsid = Tools.getYZCpsId(mContext);
        }
        return cpsid;
    }

    private String getRoot() {
        if (root == null) {
            root = Tools.isRootSystem() ? "1" : "0";
        }
        return root;
    }

    private String getOs() {
        if (os == null) {
            os = Tools.getAndroidVerion();
        }
        return os;
    }

    public String isHarmonyOS() {
        // Checks with isEmpty rather than null; the stored value is then "1" or "0", never empty,
        // so Tools is asked only once.
        if(TextUtils.isEmpty(isHarmonyOS)){
            isHarmonyOS = Tools.isHarmonyOS() ? "1":"0";
        }
        return isHarmonyOS;
    }

    private String getPackageName() {
        if (packageName == null) {
            packageName = Tools.getPackageName(mContext);
        }
        return packageName;
    }

    private String getVersion() {
        if (version == null) {
            version = Tools.getVersionName(mContext);
        }
        return version;
    }

    private String getModel() {
        if (model == null) {
            model = Tools.getBrand();
            if (model == null) {
                model = "";
            }
        }
        return model;
    }

    private String getFactory() {
        if (factory == null) {
            factory = Tools.getFactory();
            if (factory == null) {
                factory = "";
            }
        }
        return factory;
    }
    private void getSignalLevel() {
        // Nothing is returned; the callback stores the reported dBm string into signalLevel
        // whenever Tools invokes it.
        Tools.getNetSignal(mContext, new DbmCallback() {
            @Override
            public void onNetDbm(String dbm) {
                signalLevel = dbm;
            }
        });
    }

    private void getIPAndLocalDNS() {
    }

    /**
     * 获取路由信息
     */
    private String getRoutings() {
        return Tools.getEthernetRouteIpAddress();
    }
    /**
     * 获取过度浏览器ip
     */
    private String getIpInfo() {
        return Tools.getIpDetail();
    }

    /**
     * 获取ping域名数据
     */
    private String getPingInfo(String url) {
        // Second ping target: a fixed address passed through Tools.getTargetIp, pinged alongside
        // the requested url.
        String defaultHost = Tools.getTargetIp("8.8.8.8");

        JSONArray pingInfoList = new JSONArray();
        // Both targets are pinged up front, before the branch on isForeign.
        String urlPingInfo = Tools.getPingInfo(10, url);
        String defaultHostPingInfo = Tools.getPingInfo(10, defaultHost);
        String pingInfo;
        //判断是否为国外
        if (GNMSDK.getInstance().isForeign()) {
            try {
                JSONObject pingObject1 = new JSONObject();
                pingObject1.put("host", url);
                pingObject1.put("data", urlPingInfo);
                pingInfoList.put(pingObject1);

                JSONObject pingObject2 = new JSONObject();
                pingObject2.put("host", defaultHost);
                pingObject2.put("data", defaultHostPingInfo);
                pingInfoList.put(pingObject2);

                pingInfo = pingInfoList.toString();
            } catch (Throwable t) {
                t.printStackTrace();
                pingInfo = "";
            }
        } else {
            try {
                JSONObject pingObject1 = new JSONObject();
                pingObject1.put("host", url);
                pingObject1.put("data", urlPingInfo);
                pingInfoList.put(pingObject1);

                JSONObject pingObject2 = new JSONObject();
                pingObject2.put("host", defaultHost);
                pingObject2.put("data", defaultHostPingInfo);
                pingInfoList.put(pingObject2);

                pingInfo = pingInfoList.toString();
            } catch (Throwable t) {
                t.printStackTrace();
                pingInfo = "";
            }
        }
        return pingInfo;
    }

    private String getResolution() {
        if (resolution == null) {
            resolution = Tools.getResolution(mContext);
        }
        return resolution;
    }

    private String getTotalRomSize() {
        if (totalRomSize == null) {
            totalRomSize = Tools.getRomTotalSize(mContext);
            if (totalRomSize == null) {
                totalRomSize = "";
            }
        }
        return totalRomSize;
    }

    private String getTotalMemSize() {
        if (totalMemSize == null) {
            totalMemSize = Tools.getMemTotalSize(mContext);
            if (totalMemSize == null) {
                totalMemSize = "";
            }
        }
        return totalMemSize;
    }

    private String getLanguage() {
        return Tools.getLanguage();
    }

    private String getNetType() {
        String netType = Tools.getNetworkType(mContext);
        if (netType == null) {
            netType = "";
        }
        return netType;
    }

    private String getNetDbm() {
        // Returns netDbm as it stands when this call returns: the starting "0", a value stored by
        // an earlier callback, or this call's reading only if Tools ran the callback before
        // returning.
        Tools.getNetworkDbm(mContext, new DbmCallback() {
            @Override
            public void onNetDbm(String dbm) {
                netDbm = dbm;
            }
        });
        return netDbm;
    }

    // 通知权限打开
    private String getIsNotify() {
        if (TextUtils.isEmpty(isNotification)) {
            isNotification = Tools.isNotificationEnabled(mContext) ? "1" : "0";
        }
        return isNotification;
    }

    // vpn
    private String getIsVpn() {
        if (TextUtils.isEmpty(isVpnUsed)) {
            isVpnUsed = Tools.isVpnUsed() ? "1" : "0";
        }
        return isVpnUsed;
    }

    private String getAvailableRomSize() {
        // Because the check is isEmpty, a size that was unavailable and stored as "" is queried
        // again on the next call, whereas getTotalRomSize keeps its "" for good.
        if (TextUtils.isEmpty(availableRomSize)) {
            availableRomSize = Tools.getRomAvailableSize(mContext);
            if (availableRomSize == null) {
                availableRomSize = "";
            }
        }
        return availableRomSize;
    }

    private String getAvailableMemSize() {
        if (TextUtils.isEmpty(availableMemSize)) {
            availableMemSize = Tools.getMemAvailableSize(mContext);
            if (availableMemSize == null) {
                availableMemSize = "";
            }
        }
        return availableMemSize;
    }

    private String getBatteryRemain() {
        return Tools.getBattery();
    }

    /**
     * Receives a dBm reading as a string; getSignalLevel and getNetDbm use it to store the value
     * into their own fields.
     */
    public interface DbmCallback {
        void onNetDbm(String dbm);
    }
}

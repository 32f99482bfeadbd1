/*
 * Sends touch-frame timing as JSON to a real-time endpoint, doing all sender work inside tasks
 * given to TaskExecutor. init creates the RealTimeSender, uploadFrames sends one message per call,
 * and release closes the sender. port is the flag checked on the calling thread: it is 0 before
 * init and after release, and then uploadFrames and release return at once. Each message carries
 * lastDelay, the value returned by the previous send.
 */
package com.tencent.mna.probe;

import com.tencent.mna.api.SessionInfo;
import com.tencent.mna.base.core.GlobalContext;
import com.tencent.mna.base.core.TaskExecutor;
import com.tencent.mna.base.jni.NativeUtil;
import com.tencent.mna.base.net.RealTimeSender;
import com.tencent.mna.base.utils.LogUtil;
import com.tencent.mna.base.utils.DeviceUtil;

import org.json.JSONObject;

/**
 * 触屏数据实时上传
 *
 */
public class TouchUploader {

    private static String deviceId = "";
    /**
     * Declared volatile because it is read on caller threads and written inside tasks.
     */
    private static volatile int port = 0;
    private static RealTimeSender uploader;
    /**
     * Holds -10000 until the first send completes; init resets it to -10000 when it creates a new
     * sender.
     */
    private static int lastDelay = -10000;

    /**
     * 初始化
     *
     * @param ip     ip地址
     * @param p_port 端口号
     */
    public static void init(final String ip, final int p_port) {
        // Set before queuing, so uploadFrames calls made right after init pass the port check;
        // those tasks skip sending while uploader is still null.
        port = p_port;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // An existing sender is kept, so a second init without a release goes on sending
                // to the first ip and port.
                if (uploader == null) {
                    // A release queued before this init has reset port to 0 by now.
                    port = p_port;
                    uploader = new RealTimeSender(NativeUtil.getUploadKey(300), ip, p_port);
                    lastDelay = -10000;
                    deviceId = String.valueOf(DeviceUtil.getDeviceId(GlobalContext.getContext(), true));
                    LogUtil.debug("RealTimeTouchUpload init with ip:" + ip + ", port:" + p_port);
                }
            }
        });
    }

    /**
     * 上传触屏数据帧
     *
     * @param firstFrameId 起始帧
     * @param frameTimes   帧时间
     */
    public static void uploadFrames(final String firstFrameId, final String frameTimes) {
        if (port == 0) {
            LogUtil.debug("RealTimeTouchUpload upload failed for port 0");
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (uploader != null) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("lastdelay", lastDelay).put("stime", String.valueOf(System.currentTimeMillis()))
                                .put("appid", SessionInfo.appId).put("pvpid", SessionInfo.pvpId).put("devid", deviceId)
                                .put("FirstFrameID", String.valueOf(firstFrameId)).put("FrameTimes", String.valueOf(frameTimes))
                                .put("openid", SessionInfo.openId);
                        String data = json.toString();
                        // The delay returned here goes out as lastdelay in the next message; if
                        // building or sending throws, the frame is dropped and lastDelay keeps its
                        // old value.
                        int delay = uploader.send(500, data);
                        lastDelay = delay;
                        LogUtil.debug("RealTimeTouchUpload upload delay:" + delay + ", len:" + data.length() + ", json:" + data);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        });
    }

    /**
     * 释放资源
     */
    public static void release() {
        if (port == 0) {
            LogUtil.debug("RealTimeTouchUpload release failed for port 0");
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (uploader != null) {
                    uploader.close();
                    uploader = null;
                    port = 0;
                    LogUtil.debug("RealTimeTouchUpload release");
                }
            }
        });
    }
}

package com.prinodor.gnms.fuction.utils;

import com.elvano.analysis.internal.DeviceInfo;

/**
 * 类描述：MD5 工具，与分析 SDK 共用 DeviceInfo.md5Decode32 的实现
 */
public class MD5Utils {
    /**
     * 32 位小写十六进制 MD5（UTF-8）；空串返回 ""
     */
    public static String md5Decode32(String content) {
        return DeviceInfo.getInstance().md5Decode32(content);
    }
}

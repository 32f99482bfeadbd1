package com.prinodor.gnms.fuction.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 类描述：MD5 工具
 */
public class MD5Utils {
    /**
     * 32 位小写十六进制 MD5（UTF-8）；空串返回 ""
     */
    public static String md5Decode32(String content) {
        if (content.isEmpty()) {
            return "";
        }
        try {
            StringBuilder builder = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

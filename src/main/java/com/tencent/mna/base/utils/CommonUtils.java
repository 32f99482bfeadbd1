/*
 * Static helpers for random values, unsigned conversion, whitespace- and case-insensitive
 * substring checks, and MD5 hex digests of byte arrays or files. Both digest methods pass the raw
 * MD5 through toHexString, so they give 32 lowercase hex characters. On any exception they log it
 * and return an empty string instead. HttpUtils uses md5Bytes to verify downloaded bodies.
 */
package com.tencent.mna.base.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */

public final class CommonUtils {
    /**
     * Compiled once and shared; \s+ matches runs of spaces, tabs and line breaks so
     * containsIgnoreBlanks can strip all of them.
     */
    private final static Pattern whitespacePattern = Pattern.compile("\\s+");

    /**
     * One shared generator backs all three random helpers.
     */
    private static Random random = new Random();

    public static int randomInt(int min, int max) {
        // nextInt throws IllegalArgumentException unless max is positive; the result is min plus a
        // value in 0..max-1, e.g. (5, 3) gives 5, 6 or 7.
        return random.nextInt(max) + min;
    }

    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    public static long randomLong() {
        return random.nextLong();
    }

    public static long unsignedInt(int i32) {
        // Widening sign-extends, so masking to the low 32 bits recovers the unsigned value: -1
        // becomes 4294967295.
        return ((long) i32) & 0xffffffffL;
    }


    /**
     * 判断str1是否包含str2，忽略空白字符和大小写
     * @param str1 字符串1
     * @param str2 字符串2
     * @return str1是否包含str2
     */
    public static boolean containsIgnoreBlanks(String str1, String str2) {
        boolean res = false;
        // A null or empty argument on either side yields false, even when only str2 is empty.
        if (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2)) {
            str1 = whitespacePattern.matcher(str1).replaceAll("");
            str2 = whitespacePattern.matcher(str2).replaceAll("");
            // Whitespace is removed before comparing, so "Foo Bar" contains "O b" because "foobar"
            // contains "ob".
            res = str1.toLowerCase().contains(str2.toLowerCase());
            LogUtil.debug("containsLowerCaseIgnoreBlanks: res:[" + res + "], src:" + str1.toLowerCase() + ", target:" + str2.toLowerCase());
        }
        return res;
    }

    /**
     * 将字节数组转换成16进制字符串
     */
    public static String toHexString(byte[] data){
        StringBuilder hexString = new StringBuilder();
        for (byte aB : data) {
            // HEX: 将字节必须转换为无符号的int，否则可能会有问题:
            if((aB & 0xFF)<16)
                hexString.append("0");
            String hex = Integer.toHexString(aB & 0xFF);
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * 求取字节数组的md5值
     * @param bytes 字节数组
     * @return md5值
     */
    public static String md5Bytes(byte[] bytes) {
        String md5 = "";
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // A null array throws here, and the catch turns that into an empty result.
            messagedigest.update(bytes,0,bytes.length);
            md5 = CommonUtils.toHexString(messagedigest.digest());
        }catch (Exception e) {
            LogUtil.error("getMd5 exception:" + e);
        }
        return md5;
    }

    /**
     * 求取文件的md5值
     * @param file 文件名
     * @return md5值
     */
    public static String fileMd5(String file) {
        InputStream is = null;
        String md5 = "";
        try
        {
            is = new BufferedInputStream(new FileInputStream(file));
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int len = 0;
            // Only positive counts are fed to the digest; the loop ends when read returns -1 at
            // end of stream.
            do {
                len = is.read(buffer);
                if (len > 0) {
                    messagedigest.update(buffer, 0, len);
                }
            } while (len != -1);
            md5 = CommonUtils.toHexString(messagedigest.digest());
        }catch (Exception e) {
            LogUtil.error("getMd5 exception:" + e);
        }finally {
            // Closing the buffered stream also closes the FileInputStream. Close failures are
            // ignored, so a digest already computed is still returned.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return md5;
    }

    // 状态码 -1、-3、-10 视为出错
    public static boolean isErrorCode(int stat) {
        return stat == -1 ||
                stat == -3 ||
                stat == -10;
    }

}

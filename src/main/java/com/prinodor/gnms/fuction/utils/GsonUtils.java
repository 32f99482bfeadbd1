/*
 * All calls share one Gson instance, which is thread-safe, so callers need no locking. Only the
 * two parsing methods catch failures and turn them into null; toString lets any serialization
 * exception through.
 */
package com.prinodor.gnms.fuction.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinodor.gnms.base.GNMSLog;

import java.util.Map;

/**
 * 类描述：Gson 的简单封装，解析失败时不抛异常
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    /**
     * JSON 对象转为字符串 Map；null、空或非法文本返回 null
     */
    public static Map<String, String> toMaps(String json) {
        try {
            // The anonymous TypeToken keeps the Map<String, String> type at runtime. A nested
            // object or array as a value fails to parse, and the result is then null.
            return gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            GNMSLog.e("GsonUtils", "toMaps error " + e);
            return null;
        }
    }

    public static String toString(Object object) {
        return gson.toJson(object);
    }

    /**
     * 解析为 clazz 类型；clazz 为 String 时原样返回，null 或非法文本返回 null
     */
    public static <T> T toBean(String json, Class<T> clazz) {
        try {
            if (clazz == String.class) {
                // cast avoids an unchecked cast and returns json unparsed, even when it is null or
                // not JSON.
                return clazz.cast(json);
            }
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            GNMSLog.e("GsonUtils", "toBean error " + e);
            return null;
        }
    }
}

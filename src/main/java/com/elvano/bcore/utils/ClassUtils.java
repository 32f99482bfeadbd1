package com.elvano.bcore.utils;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModule;

import java.util.Map;

/**
 * 类描述：按类名加载模块与反射调用
 */
public class ClassUtils {

    /** The module singleton of the named class, from its static getInstance(); null when absent. */
    public static BCoreModule classLoading(String className) {
        try {
            return (BCoreModule) Class.forName(className).getMethod("getInstance").invoke(null);
        } catch (Throwable e) {
            BCoreLog.w("classLoading failed: " + className + " " + e);
            return null;
        }
    }

    /** A new instance of the named class through its no-argument constructor; null when absent. */
    public static <T> T getInstance(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (Throwable e) {
            BCoreLog.w("getInstance failed: " + className + " " + e);
            return null;
        }
    }

    /** Calls target.func(Map) and returns its result; null when the function is missing. */
    public static Object invoke(Object target, String module, String func, Map<String, Object> params) {
        try {
            return target.getClass().getMethod(func, Map.class).invoke(target, params);
        } catch (NoSuchMethodException e) {
            BCoreLog.w(module + " has no function " + func);
        } catch (Exception e) {
            BCoreLog.e(module + " " + func + " failed: " + e.getCause());
        }
        return null;
    }
}

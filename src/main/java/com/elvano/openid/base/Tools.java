/*
 * Reflection helpers that let OpenIdSDK use optional modules only when they are present.
 * classLoading finds a class by name and gets its instance from a static getInstance method. The
 * invoke helpers then pick a method signature from their arguments and call it on that instance,
 * returning null whenever lookup or invocation fails. hasRequestMethod separately checks whether
 * the SmAntiFraud option class offers setOrganization.
 */
package com.elvano.openid.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Tools {
    //加载类
    public static OpenIdBaseSDK classLoading(String loadClass) {
        OpenIdBaseSDK module = null;
        // A null or empty name returns null without any lookup, and so does a missing class or a
        // missing getInstance method.
        if(!TextUtils.isEmpty(loadClass)){
            Class<?> clz;
            try{
                clz = Class.forName(loadClass);
            }catch(ClassNotFoundException e){
                return module;
            }

            Method method;
            try{
                method = clz.getMethod("getInstance");
            }catch(NoSuchMethodException e){
                return module;
            }

            try{
                // getInstance is called with clz as the receiver, which a static method ignores.
                // The result is cast to OpenIdBaseSDK, so the loaded class must return that type,
                // and invocation failures leave module null.
                module = (OpenIdBaseSDK) method.invoke(clz);
            }catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException e){

            }
        }
        return module;
    }


    //调用函数
    public static Object invokeOaid(Object target, Context context, String funcStr, OnOpenIdCallback callback) {
        Object result = null;
        if(null != target){
            try{
                Method method = null;
                // The callback chooses the signature: with one, funcStr(Context, OnOpenIdCallback)
                // is looked up, otherwise funcStr(Context); the same test then picks the matching
                // invoke call.
                if(null != callback){
                    method = target.getClass().getMethod(funcStr, Context.class, OnOpenIdCallback.class);
                }else{
                    method = target.getClass().getMethod(funcStr, Context.class);
                }
                if(null != method){
                    if(null != callback){
                        result = method.invoke(target, context, callback);
                    }else{
                        result = method.invoke(target, context);
                    }
                }
            }catch(NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignore){

            }

        }

        // null covers a null target, a missing method, a failed call, and a method that returns
        // null or is void.
        return result;
    }

    //调用函数
    public static Object invokeShumeiId(Object target, Context context, String gameId, String funcStr) {
        Object result = null;
        if(null != target){
            try{
                Method method = null;
                // Here the context chooses the signature: a non-null context calls
                // funcStr(Context, String) with gameId, and a null context calls funcStr() with no
                // arguments.
                if(null != context){
                    method = target.getClass().getMethod(funcStr, Context.class, String.class);
                }else{
                    method = target.getClass().getMethod(funcStr);
                }
                if(null != method){
                    if(null != context){
                        result = method.invoke(target, context, gameId);
                    }else{
                        result = method.invoke(target);
                    }
                }
            }catch(NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignore){

            }
        }

        return result;
    }

    //调用函数
    public static Object invokeElvanoId(Object target, Context context, boolean foreign, boolean passForeign, String funcStr) {
        Object result = null;
        if(null != target){
            // Catches any Throwable, so runtime exceptions such as SecurityException, which the
            // other helpers let through, also yield null.
            try{
                Method method = null;
                if(passForeign){
                    // getMethod matches Boolean.class exactly, so the target must declare a boxed
                    // Boolean parameter and a primitive boolean parameter would not be found;
                    // foreign is autoboxed on invoke.
                    method = target.getClass().getMethod(funcStr, Context.class, Boolean.class);
                }else{
                    method = target.getClass().getMethod(funcStr, Context.class);
                }
                if(null != method){
                    if(passForeign){
                        result = method.invoke(target, context, foreign);
                    }else{
                        result = method.invoke(target, context);
                    }
                }
            }catch(Throwable ignore){

            }
        }

        return result;
    }



    /**
     * 是否有请求的方法 setOrganization
     */
    public static boolean hasRequestMethod(){
        boolean success = false;

        try {
            // The nested class is named in binary form with '$', as Class.forName expects.
            Class clazz = Class.forName("com.ishumei.smantifraud.SmAntiFraud$SmOption");
            if(null != clazz){
                Method method = clazz.getMethod("setOrganization", String.class);
                if(null != method){
                    success = true;
                }
            }
        } catch (ClassNotFoundException e) {
            // A missing class or method is logged at debug level and leaves success false.
            Log.d("", "hasRequestMethod,\u6ca1\u627e\u5230 SmAntiFraud.SmOption \u8fd9\u4e2a\u7c7b");
        } catch (NoSuchMethodException e) {
            Log.d("", "hasRequestMethod,\u6ca1\u627e\u5230 SmAntiFraud.SmOption.setOrganization\u8fd9\u4e2a\u65b9\u6cd5");
        }

        return success;
    }
}

package com.elvano.openid.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers. Failures are swallowed and come back as null.
 */
public class Tools {
    //加载类
    public static OpenIdBaseSDK classLoading(String loadClass) {
        // Returns null for an empty name, a missing class, no public getInstance(), or a failed
        // call to it.
        OpenIdBaseSDK mModule = null;
        if(!TextUtils.isEmpty(loadClass)){
            Class<?> clz;
            try{
                clz = Class.forName(loadClass);
            }catch(ClassNotFoundException e){
                return mModule;
            }

            Method method;
            try{
                method = clz.getMethod("getInstance");
            }catch(NoSuchMethodException e){
                return mModule;
            }

            try{
                // For a static getInstance the receiver argument is ignored, so passing the Class
                // object is harmless.
                mModule = (OpenIdBaseSDK) method.invoke(clz);
            }catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException e){

            }
        }
        return mModule;
    }


    //调用函数
    public static Object invokeOaid(Object obj, Context context, String funcStr, OnOpenIdCallback callback) {
        // The callback picks the overload: (Context, OnOpenIdCallback) when non-null, otherwise
        // (Context). The result is null on any failure or for a void method.
        Object mobj = null;
        if(null != obj){
            try{
                Method method = null;
                if(null != callback){
                    method = obj.getClass().getMethod(funcStr, Context.class, OnOpenIdCallback.class);
                }else{
                    method = obj.getClass().getMethod(funcStr, Context.class);
                }
                if(null != method){
                    if(null != callback){
                        mobj = method.invoke(obj, context, callback);
                    }else{
                        mobj = method.invoke(obj, context);
                    }
                }
            }catch(NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignore){

            }

        }

        return mobj;
    }

    //调用函数
    public static Object invokeShumeiId(Object obj, Context context, String gameId, String funcStr) {
        Object mobj = null;
        if(null != obj){
            try{
                Method method = null;
                // A null context selects the no-argument overload, and gameId is then dropped.
                if(null != context){
                    method = obj.getClass().getMethod(funcStr, Context.class, String.class);
                }else{
                    method = obj.getClass().getMethod(funcStr);
                }
                if(null != method){
                    if(null != context){
                        mobj = method.invoke(obj, context, gameId);
                    }else{
                        mobj = method.invoke(obj);
                    }
                }
            }catch(NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignore){

            }
        }

        return mobj;
    }

    //调用函数
    public static Object invokeElvanoId(Object obj, Context context, boolean foreign, boolean withObj, String funcStr) {
        Object mobj = null;
        if(null != obj){
            // This catches Throwable, unlike the other helpers, so errors raised inside the target
            // method also yield null.
            try{
                Method method = null;
                if(withObj){
                    // getMethod matches declared parameter types exactly, so the target must
                    // declare Boolean, not boolean. foreign is autoboxed when invoked.
                    method = obj.getClass().getMethod(funcStr, Context.class, Boolean.class);
                }else{
                    method = obj.getClass().getMethod(funcStr, Context.class);
                }
                if(null != method){
                    if(withObj){
                        mobj = method.invoke(obj, context, foreign);
                    }else{
                        mobj = method.invoke(obj, context);
                    }
                }
            }catch(Throwable ignore){

            }
        }

        return mobj;
    }



    /**
     * 是否有请求的方法 setOrganization
     */
    public static boolean hasRequestMethod(){
        // True only when both the SmOption class and its setOrganization(String) method are
        // present at runtime.
        boolean success = false;

        try {
            Class clazz = Class.forName("com.ishumei.smantifraud.SmAntiFraud$SmOption");
            if(null != clazz){
                Method method = clazz.getMethod("setOrganization", String.class);
                if(null != method){
                    success = true;
                }
            }
        } catch (ClassNotFoundException e) {
            Log.d("", "hasRequestMethod,\u6ca1\u627e\u5230 SmAntiFraud.SmOption \u8fd9\u4e2a\u7c7b");
        } catch (NoSuchMethodException e) {
            Log.d("", "hasRequestMethod,\u6ca1\u627e\u5230 SmAntiFraud.SmOption.setOrganization\u8fd9\u4e2a\u65b9\u6cd5");
        }

        return success;
    }
}

/*
 * Result callback for HttpUtils: subclasses must handle success, while failure by default logs the
 * error and text at debug level.
 */
package com.elvano.android.framework.http.callback;

import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.util.LogUtils;

/**
 * 类描述：请求结果回调，在主线程调用
 */
public abstract class RequestCallBack<T> {

    public abstract void onSuccess(T responseInfo);

    /**
     * @param error 失败原因
     * @param msg   服务端返回的内容，无返回时为异常信息
     */
    public void onFailure(HttpException error, String msg) {
        LogUtils.d("request failed: " + error + " " + msg);
    }
}

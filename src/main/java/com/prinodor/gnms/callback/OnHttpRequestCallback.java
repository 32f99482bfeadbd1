package com.prinodor.gnms.callback;

/**
 * 类描述：SDK 对外的结果回调，code 0 为成功
 */
public interface OnHttpRequestCallback<T> {
    void onResult(T result, int code);
}

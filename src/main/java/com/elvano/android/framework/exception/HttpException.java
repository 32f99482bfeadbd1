/*
 * Wraps a transport cause, or builds a message such as "HTTP 404 Not Found" from status code and
 * reason.
 */
package com.elvano.android.framework.exception;

/**
 * 类描述：网络请求失败：连接出错，或服务端返回非 2xx 状态码
 */
public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String msg) {
        super("HTTP " + exceptionCode + " " + msg);
    }
}

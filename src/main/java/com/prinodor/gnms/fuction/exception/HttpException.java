/*
 * Message only; no constructor accepts a cause exception.
 */
package com.prinodor.gnms.fuction.exception;

/**
 * 类描述：http 请求处理中的错误（非受检异常）
 */
public class HttpException extends RuntimeException {
    public HttpException(String message) {
        super(message);
    }
}

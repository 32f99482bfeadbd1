/*
 * Shared mutable timeout in milliseconds, read on each request by the HTTP clients.
 */
package com.elvano.bcore.base;

/**
 * 类描述：网络请求设置，BCoreUrls.init 按区域写入超时（毫秒）
 */
public class BCoreHttp {
    public static int mTimeout = 5 * 1000;
}

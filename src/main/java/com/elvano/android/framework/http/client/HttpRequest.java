/*
 * Holds the request method enum; POST is its only value.
 */
package com.elvano.android.framework.http.client;

/**
 * 类描述：请求方式
 */
public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}

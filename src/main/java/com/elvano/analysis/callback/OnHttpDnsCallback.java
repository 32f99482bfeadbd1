package com.elvano.analysis.callback;

/**
 * HTTP DNS 解析结果：{"host", "ipv4":[...], "ipv6":[...]}
 */
public interface OnHttpDnsCallback {
    void onResult(String result);
}

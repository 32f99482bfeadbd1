package com.elvano.analysis.callback;

/**
 * 出口 ip 与本地 DNS：{"ip", "dns"}
 */
public interface OnIpAndLocalDnsCallback {
    void onResult(String result);
}

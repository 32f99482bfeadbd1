/*
 * Holds one http request's trace, shared between the okhttp event listener that writes it and the
 * code that reads it. Event timestamps live in one map and phase durations in the other, under the
 * TRACE_NAME_ keys. Both maps are ConcurrentHashMaps, and the ip, status and size fields are
 * volatile, so writes on the network thread are seen by reader threads. url is a plain field.
 */
package com.prinodor.gnms.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类描述：一次 http 请求的链路数据。networkEventsMap 记录 okhttp 各事件发生的时刻（毫秒），
 * traceItemList 记录由事件算出的各阶段耗时；两者都可被网络线程与读取线程同时访问。
 */
public class NetworkTraceBean {
    /**
     * Event keys for networkEventsMap. Each matches the okhttp EventListener method that records
     * it.
     */
    public static final String CALL_START = "callStart";
    public static final String CALL_END = "callEnd";
    public static final String CALL_FAILED = "callFailed";
    public static final String DNS_START = "dnsStart";
    public static final String DNS_END = "dnsEnd";
    public static final String CONNECT_START = "connectStart";
    public static final String SECURE_CONNECT_START = "secureConnectStart";
    public static final String SECURE_CONNECT_END = "secureConnectEnd";
    public static final String CONNECT_END = "connectEnd";
    public static final String REQUEST_HEADERS_START = "requestHeadersStart";
    public static final String REQUEST_HEADERS_END = "requestHeadersEnd";
    public static final String REQUEST_BODY_START = "requestBodyStart";
    public static final String REQUEST_BODY_END = "requestBodyEnd";
    public static final String RESPONSE_HEADERS_START = "responseHeadersStart";
    public static final String RESPONSE_HEADERS_END = "responseHeadersEnd";
    public static final String RESPONSE_BODY_START = "responseBodyStart";
    public static final String RESPONSE_BODY_END = "responseBodyEnd";

    /**
     * Display names used as keys in traceItemList for the durations derived from the events.
     */
    public static final String TRACE_NAME_TOTAL = "Total Time";
    public static final String TRACE_NAME_DNS = "DNS";
    public static final String TRACE_NAME_SECURE_CONNECT = "Secure Connect";
    public static final String TRACE_NAME_CONNECT = "Connect";
    public static final String TRACE_NAME_TCP_HANDSHAKE = "TCP Handshake";
    public static final String TRACE_NAME_REQUEST_HEADERS = "Request Headers";
    public static final String TRACE_NAME_REQUEST_BODY = "Request Body";
    public static final String TRACE_NAME_RESPONSE_HEADERS = "Response Headers";
    public static final String TRACE_NAME_RESPONSE_BODY = "Response Body";
    public static final String TRACE_NAME_TRANSFER_TIME = "Transfer Time";
    public static final String TRACE_NAME_DOWNLOAD_TIME = "Download Time";

    /**
     * Not volatile, unlike ip, status and downloadSize.
     */
    private String url;
    private final Map<String, Long> networkEventsMap = new ConcurrentHashMap<>();
    /**
     * A map despite its name, keyed by the TRACE_NAME_ constants.
     */
    private final Map<String, Long> traceItemList = new ConcurrentHashMap<>();
    private volatile String ip;
    private volatile int status;
    private volatile long downloadSize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the live map itself, so callers' puts change this bean.
     */
    public Map<String, Long> getNetworkEventsMap() {
        return networkEventsMap;
    }

    public Map<String, Long> getTraceItemList() {
        return traceItemList;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    @Override
    public String toString() {
        // Prints both maps in full, which is useful for logging a whole trace at once.
        return "NetworkTraceBean{url='" + url + "', events=" + networkEventsMap + ", trace=" + traceItemList
                + ", ip='" + ip + "', status=" + status + ", size=" + downloadSize + "}";
    }
}

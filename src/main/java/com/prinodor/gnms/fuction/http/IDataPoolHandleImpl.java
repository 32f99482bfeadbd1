/*
 * A process-wide registry of per-URL trace records, built lazily the first time getInstance loads
 * the holder class. Writers and readers meet through getNetworkTraceModel, which finds or creates
 * the record for a URL. getTraceModelMap hands out the live map itself, so nothing here removes
 * entries, but its callers can.
 */
package com.prinodor.gnms.fuction.http;

import com.prinodor.gnms.bean.NetworkTraceBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类描述：按请求 URL（okhttp 的规范形式）保存各请求的链路数据，供网络线程写入、结果回调读取
 */
public class IDataPoolHandleImpl {
    private final Map<String, NetworkTraceBean> traceModelMap = new ConcurrentHashMap<>();

    public static IDataPoolHandleImpl getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final IDataPoolHandleImpl mInstance = new IDataPoolHandleImpl();
    }

    /**
     * 取 url 的链路数据，没有则新建并保存
     */
    public synchronized NetworkTraceBean getNetworkTraceModel(String url) {
        // synchronized keeps the get-then-put atomic, so two threads asking for the same new URL
        // share one record instead of each creating and storing its own.
        NetworkTraceBean bean = traceModelMap.get(url);
        if (bean == null) {
            bean = new NetworkTraceBean();
            bean.setUrl(url);
            traceModelMap.put(url, bean);
        }
        return bean;
    }

    public Map<String, NetworkTraceBean> getTraceModelMap() {
        return traceModelMap;
    }
}

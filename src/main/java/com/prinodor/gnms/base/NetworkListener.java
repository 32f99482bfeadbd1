/*
 * Records an okhttp call's timeline. Each event callback stores the current time in milliseconds
 * under that event's key, in the trace bean that IDataPoolHandleImpl returns for the request URL.
 * Besides the timestamps, the listener records the remote IP, the response status and the response
 * body byte count. get() builds a factory, so each call gets its own listener. All recorded state
 * still lives in the shared per-URL bean.
 */
package com.prinodor.gnms.base;

import com.prinodor.gnms.bean.NetworkTraceBean;
import com.prinodor.gnms.fuction.http.IDataPoolHandleImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 类描述：okhttp 事件监听。每个事件的时刻记入 IDataPoolHandleImpl 中该请求 URL（call.request().url()
 * 的规范形式）的链路数据，另记远端 ip、状态码与响应体大小。
 */
public class NetworkListener extends EventListener {

    /**
     * Returned factory is what an OkHttpClient builder takes, giving a new listener per call.
     */
    public static EventListener.Factory get() {
        return new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                return new NetworkListener();
            }
        };
    }

    private NetworkTraceBean trace(Call call) {
        // Looked up by URL text on every event, so concurrent calls to the same URL write into the
        // same bean.
        return IDataPoolHandleImpl.getInstance().getNetworkTraceModel(call.request().url().toString());
    }

    private void save(Call call, String event) {
        // put overwrites, so an event okhttp reports more than once for a call keeps only its
        // latest time.
        trace(call).getNetworkEventsMap().put(event, System.currentTimeMillis());
    }

    @Override
    public void callStart(Call call) {
        save(call, NetworkTraceBean.CALL_START);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        save(call, NetworkTraceBean.DNS_START);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        save(call, NetworkTraceBean.DNS_END);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        save(call, NetworkTraceBean.CONNECT_START);
    }

    @Override
    public void secureConnectStart(Call call) {
        save(call, NetworkTraceBean.SECURE_CONNECT_START);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        save(call, NetworkTraceBean.SECURE_CONNECT_END);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        save(call, NetworkTraceBean.CONNECT_END);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // The route's resolved socket address. getAddress() is null for an unresolved address, and
        // then the IP is left unchanged.
        InetAddress address = connection.route().socketAddress().getAddress();
        if (address != null) {
            // The IP is taken when a connection is acquired, so a pooled connection that skips
            // connectStart still records an IP.
            trace(call).setIp(address.getHostAddress());
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        save(call, NetworkTraceBean.REQUEST_HEADERS_START);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        save(call, NetworkTraceBean.REQUEST_HEADERS_END);
    }

    @Override
    public void requestBodyStart(Call call) {
        save(call, NetworkTraceBean.REQUEST_BODY_START);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        save(call, NetworkTraceBean.REQUEST_BODY_END);
    }

    @Override
    public void responseHeadersStart(Call call) {
        save(call, NetworkTraceBean.RESPONSE_HEADERS_START);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        save(call, NetworkTraceBean.RESPONSE_HEADERS_END);
        // Status is set when headers arrive, before the body is read, so a call that fails during
        // the body still has a status.
        trace(call).setStatus(response.code());
    }

    @Override
    public void responseBodyStart(Call call) {
        save(call, NetworkTraceBean.RESPONSE_BODY_START);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        save(call, NetworkTraceBean.RESPONSE_BODY_END);
        // byteCount is the number of body bytes actually read, which can differ from the
        // Content-Length header.
        trace(call).setDownloadSize(byteCount);
    }

    @Override
    public void callEnd(Call call) {
        save(call, NetworkTraceBean.CALL_END);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // Failure is recorded as its own event. Events reached before the failure keep their
        // timestamps.
        save(call, NetworkTraceBean.CALL_FAILED);
    }
}

/*
 * A mutable holder for one probe report: callers fill it through setters and a JSON serializer
 * reads the fields directly, so the setters only store values and the class itself reads nothing
 * back except through the four getters (target, version, factory, os). There is no validation,
 * default or derived value, and each field keeps what was last set, or the Java default until
 * then. Because field names become the JSON keys, renaming or retyping a field changes what the
 * server receives.
 */
package com.prinodor.gnms.bean;

/**
 * 类描述：一条探测结果上报，gson 按字段名（与服务端键一致）写出；时间单位为毫秒，timestamp 为秒
 */
public class ReportDataNew {
    private String target;
    /**
     * A long, unlike the int timing fields, so a seconds value is not squeezed into int.
     */
    private long timestamp;
    private String version;
    private int task_id;
    private String tag;
    private String client_type;
    private String sdkversion;
    private String net_type;
    private String client_ip;
    private String device_id;
    private String signal_level;
    private String game_id;
    private String op_id;
    private String factory;
    private String os;
    private int ds;
    private String dns_server;
    /**
     * dns_lookup_time through total_time are int milliseconds, which caps each at 2,147,483,647 ms
     * (about 24.8 days); a field never set is written as 0, the same as a measured zero.
     */
    private int dns_lookup_time;
    private String remote_address;
    private int tcp_handshake;
    private int ssl_handshake;
    private int transfer_time;
    private int down_time;
    private int total_time;
    private int status_code;
    /**
     * A long, so a body larger than 2,147,483,647 bytes still fits; when never set it is written
     * as 0, like the other primitives.
     */
    private long response_size;
    /**
     * The ping_* values are stored as given, with no check that ping_min <= ping_med <= ping_max
     * or that ping_loss <= ping_num.
     */
    private int ping_num;
    private int ping_loss;
    private int ping_avg;
    private int ping_min;
    private int ping_max;
    private int ping_med;
    private String trace_res;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public void setSdkversion(String sdkversion) {
        this.sdkversion = sdkversion;
    }

    public void setNet_type(String net_type) {
        this.net_type = net_type;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setSignal_level(String signal_level) {
        this.signal_level = signal_level;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setOp_id(String op_id) {
        this.op_id = op_id;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setDs(int ds) {
        this.ds = ds;
    }

    public void setDns_server(String dns_server) {
        this.dns_server = dns_server;
    }

    public void setDns_lookup_time(int dns_lookup_time) {
        this.dns_lookup_time = dns_lookup_time;
    }

    public void setRemote_address(String remote_address) {
        this.remote_address = remote_address;
    }

    public void setTcp_handshake(int tcp_handshake) {
        this.tcp_handshake = tcp_handshake;
    }

    public void setSsl_handshake(int ssl_handshake) {
        this.ssl_handshake = ssl_handshake;
    }

    public void setTransfer_time(int transfer_time) {
        this.transfer_time = transfer_time;
    }

    public void setDown_time(int down_time) {
        this.down_time = down_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setResponse_size(long response_size) {
        this.response_size = response_size;
    }

    public void setPing_num(int ping_num) {
        this.ping_num = ping_num;
    }

    public void setPing_loss(int ping_loss) {
        this.ping_loss = ping_loss;
    }

    public void setPing_avg(int ping_avg) {
        this.ping_avg = ping_avg;
    }

    public void setPing_min(int ping_min) {
        this.ping_min = ping_min;
    }

    public void setPing_max(int ping_max) {
        this.ping_max = ping_max;
    }

    public void setPing_med(int ping_med) {
        this.ping_med = ping_med;
    }

    public void setTrace_res(String trace_res) {
        this.trace_res = trace_res;
    }
}

/*
 * A plain data holder for a set of settings, filled by field name from JSON keys that match its
 * snake_case field names; the nested header object uses an explicit key mapping instead. Every
 * value, including ones that read as numbers or flags, is kept as a String, so callers must parse
 * and check each one themselves, and any key absent from the input leaves its field null.
 */
package com.prinodor.gnms.bean;

import com.google.gson.annotations.SerializedName;

public class ConfigBean {
    /**
     * No getter converts or validates, so a value such as an interval or timeout comes back
     * exactly as given, and reads as null if the key was missing.
     */
    private String method;
    private String http_v;
    private String enable_ssl;
    private String path;
    /**
     * Holds the nested headers object; it stays null when the input has no headers entry, so
     * callers must check before calling getContentType.
     */
    private ConfigBean.HeadersBean headers;
    private String interval;
    private String timeout;
    private String package_num;
    private String package_size;
    private String enable_trace;
    private String trace_timeout;
    private String enable_dns;
    private String dns_timeout;

    public String getMethod() {
        return this.method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getHttp_v() {
        return this.http_v;
    }

    public void setHttp_v(String http_v) {
        this.http_v = http_v;
    }

    public String getEnable_ssl() {
        return this.enable_ssl;
    }

    public void setEnable_ssl(String enable_ssl) {
        this.enable_ssl = enable_ssl;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ConfigBean.HeadersBean getHeaders() {
        return this.headers;
    }

    public void setHeaders(ConfigBean.HeadersBean headers) {
        this.headers = headers;
    }

    public String getInterval() {
        return this.interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getTimeout() {
        return this.timeout;
    }

    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public String getPackage_num() {
        return this.package_num;
    }

    public void setPackage_num(String package_num) {
        this.package_num = package_num;
    }

    public String getPackage_size() {
        return this.package_size;
    }

    public void setPackage_size(String package_size) {
        this.package_size = package_size;
    }

    public String getEnable_trace() {
        return this.enable_trace;
    }

    public void setEnable_trace(String enable_trace) {
        this.enable_trace = enable_trace;
    }

    public String getTrace_timeout() {
        return this.trace_timeout;
    }

    public void setTrace_timeout(String trace_timeout) {
        this.trace_timeout = trace_timeout;
    }

    public String getEnable_dns() {
        return this.enable_dns;
    }

    public void setEnable_dns(String enable_dns) {
        this.enable_dns = enable_dns;
    }

    public String getDns_timeout() {
        return this.dns_timeout;
    }

    public void setDns_timeout(String dns_timeout) {
        this.dns_timeout = dns_timeout;
    }

    /**
     * Models the headers object and currently carries a single entry.
     */
    public static class HeadersBean {
        /**
         * The JSON key "Content-Type" contains a hyphen and cannot be a Java field name, so Gson
         * maps it here by annotation rather than by field name.
         */
        @SerializedName("Content-Type")
        private String ContentType;

        /**
         * Gives Gson a no-argument constructor to build instances by reflection.
         */
        public HeadersBean() {
        }

        public String getContentType() {
            return this.ContentType;
        }

        public void setContentType(String ContentType) {
            this.ContentType = ContentType;
        }
    }
}

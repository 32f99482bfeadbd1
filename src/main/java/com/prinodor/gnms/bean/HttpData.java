/*
 * Parsed result of the task API: the base code and msg plus a list of probe tasks, each with its
 * type, target, version, config and run plan. PlanBean keeps the server's schedule fields next to
 * two counters the SDK updates itself through their setters.
 */
package com.prinodor.gnms.bean;

import java.util.List;

/**
 * 类描述：任务接口返回的任务列表，字段名与 JSON 键一致
 */
public class HttpData extends BaseBean {
    /**
     * Null until set or filled from a response; callers should check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HttpData{code=" + getCode() + ", msg='" + getMsg() + "', data=" + data + "}";
    }

    /**
     * 类描述：一条探测任务
     */
    public static class DataBean {
        private int id;
        private String type;
        private String target;
        private String version;
        private ConfigBean config;
        /**
         * Has a getter but no setter, unlike the other DataBean fields.
         */
        private PlanBean plan;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public ConfigBean getConfig() {
            return config;
        }

        public void setConfig(ConfigBean config) {
            this.config = config;
        }

        public PlanBean getPlan() {
            return plan;
        }

        @Override
        public String toString() {
            // Leaves out config and plan, so logged tasks show only their identity fields.
            return "DataBean{id=" + id + ", type='" + type + "', target='" + target + "', version='" + version + "'}";
        }
    }

    /**
     * 类描述：任务执行计划。once：0 定时重复，1 每次初始化执行，2 每个版本执行一次；
     * 时间单位为秒。gnms_left_time / gnms_left_count 是 SDK 自己的倒计时与剩余次数。
     */
    public static class PlanBean {
        private int once;
        private int interval;
        /**
         * Underscored names match the JSON keys directly.
         */
        private long start_time;
        private long end_time;
        /**
         * Apart from interval, only these two counters have setters, so the SDK changes them as a
         * task runs while the server-supplied fields stay read-only.
         */
        private int gnms_left_time;
        private int gnms_left_count;

        public int getOnce() {
            return once;
        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public int getGnms_left_time() {
            return gnms_left_time;
        }

        public void setGnms_left_time(int gnms_left_time) {
            this.gnms_left_time = gnms_left_time;
        }

        public int getGnms_left_count() {
            return gnms_left_count;
        }

        public void setGnms_left_count(int gnms_left_count) {
            this.gnms_left_count = gnms_left_count;
        }
    }
}

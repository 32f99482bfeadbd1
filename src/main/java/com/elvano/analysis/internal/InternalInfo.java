/*
 * Mutable record for one event. Callers fill it before DataHandler.save, or query fills it from a
 * row, and ReportHandler turns it into JSON. id stays 0 until a save, then holds the row id, or -1
 * if the insert failed.
 */
package com.elvano.analysis.internal;

/**
 * 类描述：一条待上报的事件（id 为本地数据库的行号）
 */
public class InternalInfo {

    private long id;
    private String eventId;
    private String eventLabel;
    private String description;
    private String stack;
    private String extra;
    /**
     * Set at construction in whole seconds by integer division; for example, 12,345,678 ms becomes
     * 12,345. query overwrites it with the stored value.
     */
    private long time = System.currentTimeMillis() / 1000;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** 事件产生时间（秒） */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

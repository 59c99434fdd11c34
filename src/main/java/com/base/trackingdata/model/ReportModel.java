/*
 * Plain mutable holder for one log entry with a level, two ids, a timestamp kept as a String and a
 * key-value map; no setter validates or copies its argument.
 */
package com.base.trackingdata.model;

import java.util.Map;

/**
 * 上报的一条日志
 */
public class ReportModel {

    private String level;
    private String log_id;
    private String trace_id;
    private String ts;
    private Map<String, String> kvs;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public Map<String, String> getKvs() {
        return kvs;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show through getKvs.
     */
    public void setKvs(Map<String, String> kvs) {
        this.kvs = kvs;
    }
}

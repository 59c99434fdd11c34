/*
 * Plain mutable holder for one in-memory event: ids, page and model names, type and level strings,
 * an extension map, shared device info, a long log time, and an optional title and url. Setters
 * store their arguments as given, so both maps are shared with the caller rather than copied.
 * getAllSystemDeviceInfo is the only accessor that computes its result.
 */
package com.base.trackingdata.model;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存中的一条埋点事件
 */
public class TrackModel {

    private boolean force;
    private String event_id;
    private Map<String, String> extension;
    private String page_name;
    private String model_name;
    private String trackType;
    private String logLevel;
    private Map<String, String> commonDeviceInfo;
    private long logTime;
    private String title;
    private String url;

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public Map<String, String> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, String> extension) {
        this.extension = extension;
    }

    public String getPage_name() {
        return page_name;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public Map<String, String> getCommonDeviceInfo() {
        return commonDeviceInfo;
    }

    public void setCommonDeviceInfo(Map<String, String> commonDeviceInfo) {
        this.commonDeviceInfo = commonDeviceInfo;
    }

    /**
     * 系统事件使用：公共设备信息加上系统版本、机型与品牌
     */
    public Map<String, String> getAllSystemDeviceInfo() {
        // A fresh map is built on every call, so commonDeviceInfo itself is never modified.
        Map<String, String> info = new HashMap<>();
        if (commonDeviceInfo != null) {
            info.putAll(commonDeviceInfo);
        }
        // Writing these after putAll makes the Build values win on key clashes: if
        // commonDeviceInfo holds model=x, the result holds Build.MODEL instead, and a null
        // commonDeviceInfo yields only these three keys.
        info.put("pf_ver", Build.VERSION.RELEASE);
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        return info;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

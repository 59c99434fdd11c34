/*
 * Mutable record for one stored event, exposing every value as a public field and most of them
 * through accessors as well, so code may read or write either way. Field order follows the columns
 * DatabaseHelper creates, with logid standing for the _logid key, and isWrite has no column there.
 * The two booleans map to integer columns that default to 0.
 */
package com.base.trackingdata.storage.database;

/**
 * 表 BaseBean 的一行
 */
public class BaseBean {

    /**
     * Corresponds to the _logid column, an autoincrement primary key, so SQLite assigns a value
     * when a row is inserted without one.
     */
    public int logid;
    public String eventId;
    public String trackDetail;
    public String pageName;
    public String logType;
    public String user_id;
    public String deviceInfo;
    public String logLevel;
    public String trace_id;
    public String server_id;
    public String game_id;
    public String sdk_ver;
    public String app_id;
    public String model_name;
    /**
     * Backed by the integer is_focus column, whose default is 0.
     */
    public boolean is_focus;
    /**
     * Capitalised to match the Uploaded column; the setter's lowercase parameter lets it assign
     * without this.
     */
    public boolean Uploaded;
    /**
     * Kept as a long to fit the integer logTime column, which SQLite stores in up to 64 bits.
     */
    public long logTime;
    public int trackSn;
    /**
     * Lives only in memory, because the table has no isWrite column.
     */
    public String isWrite;

    public int getLogid() {
        return logid;
    }

    public void setLogid(int logid) {
        this.logid = logid;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTrackDetail() {
        return trackDetail;
    }

    public void setTrackDetail(String trackDetail) {
        this.trackDetail = trackDetail;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    /**
     * user_id has a setter but no getter here, so read the public field directly.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getSdk_ver() {
        return sdk_ver;
    }

    public void setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public boolean isIs_focus() {
        return is_focus;
    }

    public void setIs_focus(boolean is_focus) {
        this.is_focus = is_focus;
    }

    public boolean isUploaded() {
        return Uploaded;
    }

    public void setUploaded(boolean uploaded) {
        Uploaded = uploaded;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public int getTrackSn() {
        return trackSn;
    }

    public void setTrackSn(int trackSn) {
        this.trackSn = trackSn;
    }

    public void setIsWrite(String isWrite) {
        this.isWrite = isWrite;
    }
}

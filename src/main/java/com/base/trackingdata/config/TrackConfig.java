/*
 * Mutable bean that holds the ten tracking settings as unparsed strings, so converting and
 * validating them is up to the reader. Every field starts as null.
 */
package com.base.trackingdata.config;

/**
 * 埋点上报配置，所有值以字符串保存
 */
public class TrackConfig {

    /**
     * TrackConfigHelper reads and writes these fields by position, in this order, and names them
     * through its KEYS array; adding a setting means updating KEYS, get, set and the defaults
     * array together.
     */
    private String batch_count;//批量上报条数
    private String cache_threshold;//缓存条数
    private String interval;//上报频率 单位是秒
    private String local_factor;//采样因子
    private String log_enable;//是否打开开关
    private String log_stale;//日志保存的时间
    private String local_max_count;//本地缓存条数
    /**
     * Stored Wi-Fi-only flag as a string; when empty, TrackConfigHelper fills it from
     * TrackConstants.WIFIONLY.
     */
    private String wifi_only;
    /**
     * When empty, TrackConfigHelper fills it from TrackConstants.LOGLEVEL.
     */
    private String log_level;
    private String maxinterval;//最大上报频率 单位是秒

    public String getBatch_count() {
        return batch_count;
    }

    public void setBatch_count(String batch_count) {
        this.batch_count = batch_count;
    }

    public String getCache_threshold() {
        return cache_threshold;
    }

    public void setCache_threshold(String cache_threshold) {
        this.cache_threshold = cache_threshold;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getLocal_factor() {
        return local_factor;
    }

    public void setLocal_factor(String local_factor) {
        this.local_factor = local_factor;
    }

    public String getLog_enable() {
        return log_enable;
    }

    public void setLog_enable(String log_enable) {
        this.log_enable = log_enable;
    }

    public String getLog_stale() {
        return log_stale;
    }

    public void setLog_stale(String log_stale) {
        this.log_stale = log_stale;
    }

    public String getLocal_max_count() {
        return local_max_count;
    }

    public void setLocal_max_count(String local_max_count) {
        this.local_max_count = local_max_count;
    }

    public String getWifi_only() {
        return wifi_only;
    }

    public void setWifi_only(String wifi_only) {
        this.wifi_only = wifi_only;
    }

    public String getLog_level() {
        return log_level;
    }

    public void setLog_level(String log_level) {
        this.log_level = log_level;
    }

    public String getMaxinterval() {
        return maxinterval;
    }

    public void setMaxinterval(String maxinterval) {
        this.maxinterval = maxinterval;
    }
}

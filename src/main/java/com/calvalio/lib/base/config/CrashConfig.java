/*
 * Plain mutable settings for crash reporting, filled in by the caller field by field; nothing here
 * checks the values or sets defaults beyond Java's zero, false and null.
 */
package com.calvalio.lib.base.config;

/**
 * @description: crash report 配置
 */
public class CrashConfig {

    public String appId;
    public int appVersionCode;
    public String channel;
    public String buvid;
    public boolean isEnableANRCrashMonitor;
    public boolean isEnableNativeCrashMonitor;
    /**
     * 当前进程是否负责上传崩溃报告
     */
    public boolean isUploadProcess;
    /**
     * 启动后延迟多久上传之前未上传的报告 (毫秒)
     */
    public long reportDelay;
    public boolean isDebuggable;
    public InternalConfig.IDynamicConfigInfoProvider dynamicConfigInfoProvider;
}

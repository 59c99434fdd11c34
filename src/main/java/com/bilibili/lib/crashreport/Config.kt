package com.bilibili.lib.crashreport

/**
 * 崩溃上报配置。
 *
 * @param uploadProcess 当前进程是否负责上传报告
 * @param reportDelay 初始化后延迟多久上传之前未上传的报告 (毫秒)
 * @param uploadUrl 上传地址，null 时用系统属性 [CrashReporter.PROP_UPLOAD_URL]，再没有则用默认地址
 */
class Config(
    val appId: String?,
    val versionCode: String?,
    val channel: String?,
    val buvid: String?,
    val enableAnrMonitor: Boolean,
    val enableNativeMonitor: Boolean,
    val uploadProcess: Boolean,
    val reportDelay: Long,
    val debuggable: Boolean,
    val callback: CrashCallback?,
    val uploadUrl: String?,
)

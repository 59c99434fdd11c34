/*
 * Hook that lets the app edit or replace a crash report's fields.
 */
package com.bilibili.lib.crashreport

/**
 * 崩溃回调：报告保存前调用，可向 map 补充信息，返回要上报的内容 (null 则上报原 map)。
 */
interface CrashCallback {
    fun onCrash(map: MutableMap<String, String>): Map<String, String>?
}

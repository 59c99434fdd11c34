/*
 * Writes a log entry at the given level, with the lazy message followed by the throwable's stack
 * trace.
 */
package com.bilibili.lib.foundation.log

import android.util.Log

/**
 * 默认的Logger实现。
 */
class DefaultLogger : Logger {
    override fun log(level: Int, t: Throwable?, tag: String, lazyMessage: () -> Any): Int {
        // ASSERT goes through Log.wtf and other levels through Log.println; the result is whatever
        // that call returns.
        return when (level) {
            Log.ASSERT -> Log.wtf(tag, "${lazyMessage()}\n${Log.getStackTraceString(t)}")
            else -> Log.println(level, tag, "${lazyMessage()}\n${Log.getStackTraceString(t)}")
        }
    }
}

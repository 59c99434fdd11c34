/*
 * Sends blkv warnings, with their throwable, to a DefaultLogger at WARN level.
 */
package com.bilibili.lib.blkv.internal

import android.util.Log
import com.bilibili.lib.foundation.log.DefaultLogger

internal object LOGGER {
    private val logger = DefaultLogger()

    fun w(t: Throwable, msg: String) {
        logger.log(Log.WARN, t, "blkv") { msg }
    }
}

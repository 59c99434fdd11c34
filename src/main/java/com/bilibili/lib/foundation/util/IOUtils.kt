/*
 * Helpers that close a Closeable after a block runs, ignoring IOException from close.
 */
package com.bilibili.lib.foundation.util

import java.io.Closeable
import java.io.IOException

fun Closeable?.closeQuietly() {
    try {
        this?.close()
    } catch (e: IOException) {
        // ignored
    }
}

inline fun <T : Closeable, R> T.into(block: T.() -> R): R =
    try {
        block()
    } finally {
        closeQuietly()
    }

/*
 * Logging hook that receives the message as a lambda, so an implementation can skip building it.
 */
package com.bilibili.lib.foundation.log

/**
 * 日志输出接口。返回值为写出的字节数（同 android.util.Log）。
 */
interface Logger {
    fun log(level: Int, t: Throwable?, tag: String, lazyMessage: () -> Any): Int
}

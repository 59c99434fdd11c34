/*
 * Declares the log sink the host supplies, with plain and format-string methods per level; the d
 * and w overloads that take a lambda let a message go unbuilt unless the implementation invokes
 * it.
 */
package com.bilibili.lib.neuron.util

/**
 * Neuron 的日志输出，由宿主通过 [NeuronRuntimeHelper.Delegate.getLogger] 提供。
 */
interface Logger {
    fun v(tag: String, msg: String)
    fun vfmt(tag: String, fmt: String, vararg args: Any?)
    fun i(tag: String, msg: String)
    fun ifmt(tag: String, fmt: String, vararg args: Any?)
    fun d(tag: String, msg: String)
    fun d(tag: String, lazyMsg: () -> Any?)
    fun dfmt(tag: String, fmt: String, vararg args: Any?)
    fun w(tag: String, msg: String)
    fun w(tag: String, lazyMsg: () -> Any?)
    fun wfmt(tag: String, fmt: String, vararg args: Any?)
    fun e(tag: String, msg: String)
    fun e(tag: String, msg: String, t: Throwable)
    fun efmt(tag: String, fmt: String, vararg args: Any?)
}

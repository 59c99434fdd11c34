/*
 * Sends the library's log calls to an optional Logger set by bindLogger(). Until a logger is
 * bound, or when it is null, every call does nothing, and mute makes every call return at once.
 * Only the verbose and debug variants look at the debug flag. When it is set, they use the
 * matching Logger level. When it is not, verbose is written at info level and debug at warn level,
 * so these messages still reach the logger.
 */
package com.bilibili.lib.neuron.internal.util

import com.bilibili.lib.neuron.util.Logger

internal object NeuronLog {

    private var debug: Boolean = false

    private var mute: Boolean = false

    private var log: Logger? = null

    /**
     * Replaces all three settings together; passing a null logger silences output the same way
     * mute does.
     */
    fun bindLogger(debug: Boolean, mute: Boolean, logger: Logger?) {
        this.debug = debug
        this.mute = mute
        this.log = logger
    }

    @JvmStatic
    fun vfmt(tag: String, fmt: String, vararg args: Any?) {
        if (mute) return
        if (debug) {
            // The elvis return only leaves early when there is no logger; it does not change what
            // gets written.
            log?.vfmt(tag, fmt, *args) ?: return
        } else {
            log?.ifmt(tag, fmt, *args)
        }
    }

    @JvmStatic
    fun v(tag: String, message: String) {
        if (mute) return
        if (debug) {
            log?.v(tag, message) ?: return
        } else {
            log?.i(tag, message)
        }
    }

    @JvmStatic
    fun dfmt(tag: String, fmt: String, vararg args: Any?) {
        if (mute) return
        if (debug) {
            log?.dfmt(tag, fmt, *args) ?: return
        } else {
            log?.wfmt(tag, fmt, *args)
        }
    }

    fun d(tag: String, message: String) {
        if (mute) return
        if (debug) {
            log?.d(tag, message) ?: return
        } else {
            log?.w(tag, message)
        }
    }

    /**
     * The lambda is passed on to the Logger as it is; this method never calls it.
     */
    fun d(tag: String, lazyMsg: () -> Any?) {
        if (mute) return
        if (debug) {
            log?.d(tag, lazyMsg) ?: return
        } else {
            log?.w(tag, lazyMsg)
        }
    }

    @JvmStatic
    fun i(tag: String, message: String) {
        if (mute) return
        log?.i(tag, message)
    }

    @JvmStatic
    fun ifmt(tag: String, fmt: String, vararg args: Any?) {
        if (mute) return
        log?.ifmt(tag, fmt, *args)
    }

    fun wfmt(tag: String, fmt: String, vararg args: Any?) {
        if (mute) return
        log?.wfmt(tag, fmt, *args)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        if (mute) return
        log?.w(tag, message)
    }

    @JvmStatic
    fun efmt(tag: String, fmt: String, vararg args: Any?) {
        if (mute) return
        log?.efmt(tag, fmt, *args)
    }

    @JvmStatic
    fun e(tag: String, message: String, e: Throwable) {
        if (mute) return
        log?.e(tag, message, e)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        if (mute) return
        log?.e(tag, message)
    }
}

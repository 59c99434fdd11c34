/*
 * Wraps a stored value that is either given already decoded or kept as raw bytes and decoded on
 * first read; equals, hashCode and toString all read value, so they can trigger that decoding.
 */
package com.bilibili.lib.blkv.internal.kv

import com.bilibili.lib.blkv.wrap
import com.bilibili.lib.blkv.internal.LOGGER
import java.util.Arrays

class LazyValue(
    private var _value: Any? = null,
    var bytes: ByteArray? = null
) {

    // Decodes the pending bytes on first access, then drops them
    val value: Any?
        get() {
            val bytes = bytes
            if (bytes != null) {
                try {
                    _value = bytes.wrap().readValue()
                } catch (e: Exception) {
                    LOGGER.w(e, "readValue failed: ${Arrays.toString(bytes)}")
                } finally {
                    // Bytes are cleared even when decoding throws, so a failed read is logged once
                    // and later reads return the prior _value (null unless one was passed in)
                    // instead of retrying.
                    this.bytes = null
                }
            }
            return _value
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as LazyValue
        if (value != other.value) return false
        return true
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "LazyValue(value=$value)"
    }

    companion object {
        fun of(value: Any?): LazyValue {
            return LazyValue(value)
        }
    }
}

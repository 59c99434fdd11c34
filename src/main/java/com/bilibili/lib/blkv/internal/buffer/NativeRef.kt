/*
 * Owns one block of native memory, either allocated with NativeBridge.malloc when there is no fd,
 * or mapped from a file descriptor with _mmap. close releases it with the matching call and zeroes
 * the address, after which address throws IOException and further closes do nothing. Only mapped
 * refs can be resized or synced. Whenever resize returns a different ref, this one is left closed.
 */
package com.bilibili.lib.blkv.internal.buffer

import com.bilibili.lib.blkv.internal.NativeBridge
import com.bilibili.lib.blkv.internal._mmap
import com.bilibili.lib.blkv.internal._msync
import com.bilibili.lib.blkv.internal._munmap
import com.bilibili.lib.foundation.util.closeQuietly
import java.io.Closeable
import java.io.FileDescriptor
import java.io.IOException

internal class NativeRef(
        private var _address: Long,
        val size: Int,
        private val fd: FileDescriptor? = null,
        val offset: Int = 0,
        val readOnly: Boolean = false,
        val shared: Boolean = false
) : Closeable {
    val address: Long
        get() = _address.takeIf { it != 0L } ?: throw IOException("Closed")

    override fun close() {
        if (_address != 0L) {
            if (fd == null) {
                NativeBridge.free(_address)
            } else {
                _munmap(_address, size)
            }
            _address = 0L
        }
    }

    fun resize(size: Int): NativeRef {
        return when {
            fd == null -> throw UnsupportedOperationException("Can't resize on non-map memory.")
            size < this.size -> {
                val address = address
                // Shrinking keeps the start and unmaps only the tail: going from 8192 to 4096
                // unmaps 4096 bytes at address + 4096.
                _munmap(address + size, this.size - size)
                // Zeroing hands the address to the new ref, so closing this one won't unmap the
                // region that is kept.
                _address = 0L
                NativeRef(address, size, this.fd, offset, readOnly, shared)
            }
            // Growing maps a fresh region of the new size from the same offset. The old ref is
            // closed only after mmap succeeds, so on failure it stays open.
            size > this.size -> mmap(fd, offset, size, readOnly, shared).also { this.closeQuietly() }
            else -> this
        }
    }

    fun sync(async: Boolean) {
        if (fd == null) {
            throw UnsupportedOperationException("Can't sync non-map memory.")
        } else {
            _msync(address, size, async)
        }
    }

    override fun toString(): String {
        return "NativeRef(_address=$_address, size=$size, fd=$fd, offset=$offset, readOnly=$readOnly, shared=$shared)"
    }

    companion object {
        fun allocateNative(size: Int): NativeRef {
            return NativeRef(NativeBridge.malloc(size), size)
        }

        @Throws(IOException::class)
        fun mmap(fd: FileDescriptor, offset: Int, size: Int, readOnly: Boolean, shared: Boolean): NativeRef {
            return NativeRef(
                    _mmap(fd, offset, size, readOnly, shared),
                    size, fd, offset, readOnly, shared)
        }
    }
}

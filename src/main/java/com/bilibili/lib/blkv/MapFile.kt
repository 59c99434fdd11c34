/*
 * Opens a file read-write and maps it through a NativeByteBuffer. Its channel is registered in
 * NativeBridge.channels under the file descriptor, where _mmap looks channels up by fd. close
 * releases the mapping, removes the entry and closes the file, in that order. remap replaces
 * buffer with whatever move returns.
 */
package com.bilibili.lib.blkv

import com.bilibili.lib.blkv.internal.NativeBridge
import com.bilibili.lib.blkv.internal.buffer.NativeByteBuffer
import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileLock

/**
 * 以读写方式打开并整体映射的文件，映射大小至少为 size 与文件长度中的较大者。
 */
class MapFile(val file: File, size: Int) : Closeable {
    private val raf = RandomAccessFile(file, "rw")
    private val channel = raf.channel

    init {
        // Kotlin runs initializers in declaration order, so this entry exists before buffer below
        // is created.
        NativeBridge.channels[raf.fd] = channel
    }

    /**
     * Maps whichever is larger, so an existing file longer than size is mapped whole.
     */
    var buffer: MapByteBuffer = NativeByteBuffer(raf.fd, 0, maxOf(size, raf.length().toInt()), false, true)
        private set

    fun remap(size: Int) {
        buffer = buffer.move(size)
    }

    fun tryLock(position: Long, size: Long, shared: Boolean): FileLock? = channel.tryLock(position, size, shared)

    fun lock(position: Long, size: Long, shared: Boolean): FileLock = channel.lock(position, size, shared)

    override fun close() {
        buffer.close()
        NativeBridge.channels.remove(raf.fd)
        raf.close()
    }
}

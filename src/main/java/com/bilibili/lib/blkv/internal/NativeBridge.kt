/*
 * Every peek and poke finds the region from the high half of the address and adds the low half to
 * the index. Once a region is unregistered, region() throws IllegalStateException for its
 * addresses. The top-level _mmap, _msync and _munmap work on the same registry: _mmap maps an open
 * channel by fd, _msync forces a mapped region, and _munmap drops it.
 */
package com.bilibili.lib.blkv.internal

import java.io.FileDescriptor
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * 内存访问桥。在 JVM 上以 java.nio 实现：一块内存（malloc 或 mmap）登记为一个区域，
 * 地址的高 32 位是区域编号，低 32 位是区域内偏移。字节序固定为小端。
 */
internal object NativeBridge {
    private val regions = ConcurrentHashMap<Long, ByteBuffer>()
    private val nextId = AtomicLong(1)

    // MapFile 打开的文件通道，_mmap 按 fd 找到它
    val channels = ConcurrentHashMap<FileDescriptor, FileChannel>()

    fun register(buffer: ByteBuffer): Long {
        val id = nextId.getAndIncrement()
        regions[id] = buffer.order(ByteOrder.LITTLE_ENDIAN)
        // Ids start at 1 and fill the high 32 bits, so no address is 0; the third region gets 3
        // shl 32 = 12884901888, at offset 0.
        return id shl 32
    }

    fun region(address: Long): ByteBuffer =
        regions[address ushr 32] ?: throw IllegalStateException("Bad address: $address")

    fun unregister(address: Long) {
        regions.remove(address ushr 32)
    }

    /**
     * For address (2 shl 32) + 16 and index 4, this gives byte 20 of region 2.
     */
    private fun at(address: Long, index: Int): Int = (address and 0xffffffffL).toInt() + index

    fun malloc(size: Int): Long = register(ByteBuffer.allocateDirect(size))

    fun free(address: Long) = unregister(address)

    fun pokeByte(address: Long, index: Int, value: Byte) {
        region(address).put(at(address, index), value)
    }

    fun pokeShort(address: Long, index: Int, value: Short) {
        region(address).putShort(at(address, index), value)
    }

    fun pokeInt(address: Long, index: Int, value: Int) {
        region(address).putInt(at(address, index), value)
    }

    fun pokeLong(address: Long, index: Int, value: Long) {
        region(address).putLong(at(address, index), value)
    }

    fun pokeBytes(address: Long, index: Int, bytes: ByteArray, offset: Int, length: Int) {
        // duplicate gives the copy its own position, so bulk copies on the same region don't
        // disturb each other through a shared position.
        region(address).duplicate().apply { position(at(address, index)) }.put(bytes, offset, length)
    }

    fun peekByte(address: Long, index: Int): Byte = region(address).get(at(address, index))

    fun peekShort(address: Long, index: Int): Short = region(address).getShort(at(address, index))

    fun peekInt(address: Long, index: Int): Int = region(address).getInt(at(address, index))

    fun peekLong(address: Long, index: Int): Long = region(address).getLong(at(address, index))

    fun peekBytes(address: Long, index: Int, bytes: ByteArray, offset: Int, length: Int) {
        region(address).duplicate().apply { position(at(address, index)) }.get(bytes, offset, length)
    }
}

@Throws(IOException::class)
internal fun _mmap(fd: FileDescriptor, offset: Int, size: Int, readOnly: Boolean, shared: Boolean): Long {
    val channel = NativeBridge.channels[fd] ?: throw IOException("Unknown fd: $fd")
    val mode = when {
        readOnly -> FileChannel.MapMode.READ_ONLY
        // A writable mapping reaches the file only when shared is true; PRIVATE mode gives
        // copy-on-write pages whose changes stay in memory.
        shared -> FileChannel.MapMode.READ_WRITE
        else -> FileChannel.MapMode.PRIVATE
    }
    return NativeBridge.register(channel.map(mode, offset.toLong(), size.toLong()))
}

/**
 * Only regions backed by a mapping are forced to the file; heap regions from malloc do nothing
 * here.
 */
internal fun _msync(address: Long, size: Int, async: Boolean) {
    (NativeBridge.region(address) as? MappedByteBuffer)?.force()
}

/**
 * 只有从区域起点开始的解除映射会释放整个区域；截掉尾部时区域保持不变。
 */
internal fun _munmap(address: Long, size: Int) {
    if (address and 0xffffffffL == 0L) NativeBridge.unregister(address)
}

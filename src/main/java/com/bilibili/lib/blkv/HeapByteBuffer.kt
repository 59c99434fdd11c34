/*
 * Implements the buffer API over a plain byte array, so records can be built or parsed in memory
 * with the same code that handles the mapped file. Every relative call reserves its width through
 * nextIndex, which checks bounds and advances position. It then delegates to the matching index
 * call. Index calls check bounds and go either to a little-endian ByteBuffer view or to
 * System.arraycopy on the same array. Floats and doubles are stored as their raw bits and booleans
 * as one byte.
 */
package com.bilibili.lib.blkv

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 包装一个字节数组（写入即写入该数组），字节序与映射文件相同。
 */
fun ByteArray.wrap(): BLByteBuffer = HeapByteBuffer(this)

internal class HeapByteBuffer(private val array: ByteArray) : MapByteBuffer(0, array.size) {
    // A view rather than a copy: putInt here changes array, which the arraycopy calls below also
    // use directly.
    private val buf = ByteBuffer.wrap(array).order(ByteOrder.LITTLE_ENDIAN)

    override val readOnly: Boolean get() = false
    override val shared: Boolean get() = false
    // There is no file behind this buffer, so there is nothing to flush or release, and it is
    // never read-only or shared.
    override fun sync(async: Boolean) {}
    // Returns a new buffer over a copy truncated or zero-padded to size; moving 8 bytes to 12
    // keeps the 8 and adds 4 zeros. Position starts again at 0, and the old array is left
    // untouched.
    override fun move(size: Int): MapByteBuffer = HeapByteBuffer(array.copyOf(size))
    override fun close() {}

    override fun writeByte(value: Byte) = writeByte(nextIndex, value)
    // The width is checked before position moves, so a short that would cross size throws and
    // leaves position unchanged; at size 5 and position 4, writeShort throws.
    override fun writeShort(value: Short) = writeShort(nextIndex(2), value)
    override fun writeInt(value: Int) = writeInt(nextIndex(4), value)
    override fun writeLong(value: Long) = writeLong(nextIndex(8), value)
    override fun writeBoolean(value: Boolean) = writeByte((if (value) 1 else 0).toByte())
    override fun writeFloat(value: Float) = writeInt(value.toRawBits())
    override fun writeDouble(value: Double) = writeLong(value.toRawBits())
    override fun write(bytes: ByteArray) = write(bytes, 0, bytes.size)
    override fun write(bytes: ByteArray, offset: Int, length: Int) = write(nextIndex(length), bytes, offset, length)

    override fun readByte() = readByte(nextIndex)
    override fun readShort() = readShort(nextIndex(2))
    override fun readInt() = readInt(nextIndex(4))
    override fun readLong() = readLong(nextIndex(8))
    // Any nonzero byte reads as true, not only 1.
    override fun readBoolean() = readByte() != 0.toByte()
    override fun readFloat() = Float.fromBits(readInt())
    override fun readDouble() = Double.fromBits(readLong())
    override fun read(bytes: ByteArray) = read(bytes, 0, bytes.size)
    override fun read(bytes: ByteArray, offset: Int, length: Int) = read(nextIndex(length), bytes, offset, length)

    override fun writeByte(index: Int, value: Byte) = apply { buf.put(checkIndex(index, 1), value) }
    override fun writeShort(index: Int, value: Short) = apply { buf.putShort(checkIndex(index, 2), value) }
    override fun writeInt(index: Int, value: Int) = apply { buf.putInt(checkIndex(index, 4), value) }
    override fun writeLong(index: Int, value: Long) = apply { buf.putLong(checkIndex(index, 8), value) }
    override fun writeBoolean(index: Int, value: Boolean) = writeByte(index, (if (value) 1 else 0).toByte())
    override fun writeFloat(index: Int, value: Float) = writeInt(index, value.toRawBits())
    override fun writeDouble(index: Int, value: Double) = writeLong(index, value.toRawBits())
    override fun write(index: Int, bytes: ByteArray) = write(index, bytes, 0, bytes.size)
    override fun write(index: Int, bytes: ByteArray, offset: Int, length: Int) = apply {
        // Only the destination range is checked here; System.arraycopy checks the source range
        // itself.
        System.arraycopy(bytes, offset, array, checkIndex(index, length), length)
    }

    override fun readByte(index: Int) = buf.get(checkIndex(index, 1))
    override fun readShort(index: Int) = buf.getShort(checkIndex(index, 2))
    override fun readInt(index: Int) = buf.getInt(checkIndex(index, 4))
    override fun readLong(index: Int) = buf.getLong(checkIndex(index, 8))
    override fun readBoolean(index: Int) = readByte(index) != 0.toByte()
    override fun readFloat(index: Int) = Float.fromBits(readInt(index))
    override fun readDouble(index: Int) = Double.fromBits(readLong(index))
    override fun read(index: Int, bytes: ByteArray) = read(index, bytes, 0, bytes.size)
    override fun read(index: Int, bytes: ByteArray, offset: Int, length: Int) = apply {
        System.arraycopy(array, checkIndex(index, length), bytes, offset, length)
    }
}

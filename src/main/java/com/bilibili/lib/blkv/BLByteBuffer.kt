/*
 * Common byte API implemented by the heap and mapped buffers and used by the record readers and
 * writers, so one encoding works on both a plain array and the mapped file. Every typed write
 * returns the buffer so calls can chain, as in writeInt(tag).writeInt(count). Scalar reads return
 * the value, and bulk reads fill the given array and return the buffer. The relative and index
 * forms take the same value widths.
 */
package com.bilibili.lib.blkv

import java.io.Closeable

/**
 * 字节游标：相对读写从当前位置开始并前移，绝对读写按 index 访问、不移动位置。
 */
abstract class BLByteBuffer : Closeable {
    abstract val size: Int

    /**
     * The string readers compare lengths against this before allocating, to reject values longer
     * than what is left.
     */
    abstract fun remaining(): Int

    abstract fun writeByte(value: Byte): BLByteBuffer
    abstract fun writeShort(value: Short): BLByteBuffer
    abstract fun writeInt(value: Int): BLByteBuffer
    abstract fun writeLong(value: Long): BLByteBuffer
    abstract fun writeBoolean(value: Boolean): BLByteBuffer
    abstract fun writeFloat(value: Float): BLByteBuffer
    abstract fun writeDouble(value: Double): BLByteBuffer
    abstract fun write(bytes: ByteArray): BLByteBuffer
    /**
     * Copies length bytes from bytes starting at offset; the one-argument form copies the whole
     * array.
     */
    abstract fun write(bytes: ByteArray, offset: Int, length: Int): BLByteBuffer

    abstract fun readByte(): Byte
    abstract fun readShort(): Short
    abstract fun readInt(): Int
    abstract fun readLong(): Long
    abstract fun readBoolean(): Boolean
    abstract fun readFloat(): Float
    abstract fun readDouble(): Double
    abstract fun read(bytes: ByteArray): BLByteBuffer
    /**
     * Fills length bytes of bytes starting at offset; the one-argument form fills the whole array.
     */
    abstract fun read(bytes: ByteArray, offset: Int, length: Int): BLByteBuffer

    abstract fun writeByte(index: Int, value: Byte): BLByteBuffer
    abstract fun writeShort(index: Int, value: Short): BLByteBuffer
    abstract fun writeInt(index: Int, value: Int): BLByteBuffer
    abstract fun writeLong(index: Int, value: Long): BLByteBuffer
    abstract fun writeBoolean(index: Int, value: Boolean): BLByteBuffer
    abstract fun writeFloat(index: Int, value: Float): BLByteBuffer
    abstract fun writeDouble(index: Int, value: Double): BLByteBuffer
    abstract fun write(index: Int, bytes: ByteArray): BLByteBuffer
    abstract fun write(index: Int, bytes: ByteArray, offset: Int, length: Int): BLByteBuffer

    abstract fun readByte(index: Int): Byte
    abstract fun readShort(index: Int): Short
    abstract fun readInt(index: Int): Int
    abstract fun readLong(index: Int): Long
    abstract fun readBoolean(index: Int): Boolean
    abstract fun readFloat(index: Int): Float
    abstract fun readDouble(index: Int): Double
    abstract fun read(index: Int, bytes: ByteArray): BLByteBuffer
    abstract fun read(index: Int, bytes: ByteArray, offset: Int, length: Int): BLByteBuffer
}

/*
 * Implements MapByteBuffer over native memory owned by a NativeRef, either mapped from a file
 * descriptor or allocated. Every read and write passes the current native address and a byte
 * offset to a NativeBridge peek or poke call. Relative operations take the offset from nextIndex;
 * absolute ones take it from checkIndex with the access width. Floats, doubles and booleans are
 * reduced to int, long and byte accesses. Resizing hands the memory to a new buffer, and close or
 * finalize releases it through the ref.
 */
package com.bilibili.lib.blkv.internal.buffer

import com.bilibili.lib.blkv.BLByteBuffer
import com.bilibili.lib.blkv.MapByteBuffer
import com.bilibili.lib.blkv.internal.NativeBridge
import java.io.FileDescriptor

internal class NativeByteBuffer(private val ref: NativeRef)
    : MapByteBuffer(ref.offset, ref.size) {

    override val readOnly: Boolean
        get() = ref.readOnly
    override val shared: Boolean
        get() = ref.shared

    /**
     * Delegates to NativeRef.sync, which throws UnsupportedOperationException for memory that is
     * not mapped.
     */
    override fun sync(async: Boolean) {
        ref.sync(async)
    }

    /**
     * A different size resizes the ref, which closes or hands over the old one. After that, any
     * access through this buffer throws IOException, so callers must switch to the returned
     * buffer. An equal size returns this unchanged.
     */
    override fun move(size: Int): MapByteBuffer {
        return if (size != this.size) {
            NativeByteBuffer(ref.resize(size))
        } else {
            this
        }
    }

    /**
     * Maps size bytes of fd starting at offset, and IOException from NativeRef.mmap propagates.
     */
    constructor(fd: FileDescriptor, offset: Int, size: Int, readOnly: Boolean, shared: Boolean)
            : this(NativeRef.mmap(fd, offset, size, readOnly, shared))

    /**
     * The address is read on every access, so use after close fails with IOException("Closed")
     * from the ref instead of touching released memory.
     */
    private val address: Long
        get() = ref.address

    /**
     * Synchronized against concurrent close calls on this buffer. A repeated call does nothing
     * because NativeRef.close zeroes its address.
     */
    @Synchronized
    override fun close() {
        ref.close()
    }

    /**
     * Releases the native memory when the buffer is collected without close. This has no effect if
     * close already ran, because the ref's address is then zero.
     */
    protected fun finalize() {
        close()
    }

    override fun writeByte(value: Byte): BLByteBuffer {
        // writeByte and readByte use the property form nextIndex, while the others pass their
        // width in bytes to nextIndex(n).
        NativeBridge.pokeByte(address, nextIndex, value)
        return this
    }

    override fun writeShort(value: Short): BLByteBuffer {
        NativeBridge.pokeShort(address, nextIndex(2), value)
        return this
    }

    override fun writeInt(value: Int): BLByteBuffer {
        NativeBridge.pokeInt(address, nextIndex(4), value)
        return this
    }

    override fun writeLong(value: Long): BLByteBuffer {
        NativeBridge.pokeLong(address, nextIndex(8), value)
        return this
    }

    /**
     * Stores 1 or 0 in one byte, and readBoolean treats any nonzero byte as true.
     */
    override fun writeBoolean(value: Boolean): BLByteBuffer {
        return writeByte(if (value) 1.toByte() else 0.toByte())
    }

    /**
     * toRawBits keeps the exact bit pattern, NaN payloads included, and readFloat restores it with
     * fromBits.
     */
    override fun writeFloat(value: Float): BLByteBuffer {
        return writeInt(value.toRawBits())
    }

    override fun writeDouble(value: Double): BLByteBuffer {
        return writeLong(value.toRawBits())
    }

    override fun write(bytes: ByteArray): BLByteBuffer {
        return write(bytes, 0, bytes.size)
    }

    /**
     * offset and length refer to the array, while the buffer position comes from
     * nextIndex(length).
     */
    override fun write(bytes: ByteArray, offset: Int, length: Int): BLByteBuffer {
        NativeBridge.pokeBytes(address, nextIndex(length), bytes, offset, length)
        return this
    }

    override fun readByte(): Byte {
        return NativeBridge.peekByte(address, nextIndex)
    }

    override fun readShort(): Short {
        return NativeBridge.peekShort(address, nextIndex(2))
    }

    override fun readInt(): Int {
        return NativeBridge.peekInt(address, nextIndex(4))
    }

    override fun readLong(): Long {
        return NativeBridge.peekLong(address, nextIndex(8))
    }

    override fun readBoolean(): Boolean {
        return readByte() != 0.toByte()
    }

    override fun readFloat(): Float {
        return Float.fromBits(readInt())
    }

    override fun readDouble(): Double {
        return Double.fromBits(readLong())
    }

    override fun read(bytes: ByteArray): BLByteBuffer {
        return read(bytes, 0, bytes.size)
    }

    override fun read(bytes: ByteArray, offset: Int, length: Int): BLByteBuffer {
        NativeBridge.peekBytes(address, nextIndex(length), bytes, offset, length)
        return this
    }

    /**
     * Absolute accesses pass index and the access width to checkIndex and do not use nextIndex.
     */
    override fun writeByte(index: Int, value: Byte): BLByteBuffer {
        NativeBridge.pokeByte(address, checkIndex(index, 1), value)
        return this
    }

    override fun writeShort(index: Int, value: Short): BLByteBuffer {
        NativeBridge.pokeShort(address, checkIndex(index, 2), value)
        return this
    }

    override fun writeInt(index: Int, value: Int): BLByteBuffer {
        NativeBridge.pokeInt(address, checkIndex(index, 4), value)
        return this
    }

    override fun writeLong(index: Int, value: Long): BLByteBuffer {
        NativeBridge.pokeLong(address, checkIndex(index, 8), value)
        return this
    }

    override fun writeBoolean(index: Int, value: Boolean): BLByteBuffer {
        return writeByte(index, if (value) 1.toByte() else 0.toByte())
    }

    override fun writeFloat(index: Int, value: Float): BLByteBuffer {
        return writeInt(index, value.toRawBits())
    }

    override fun writeDouble(index: Int, value: Double): BLByteBuffer {
        return writeLong(index, value.toRawBits())
    }

    override fun write(index: Int, bytes: ByteArray): BLByteBuffer {
        return write(index, bytes, 0, bytes.size)
    }

    override fun write(index: Int, bytes: ByteArray, offset: Int, length: Int): BLByteBuffer {
        NativeBridge.pokeBytes(address, checkIndex(index, length), bytes, offset, length)
        return this
    }

    override fun readByte(index: Int): Byte {
        return NativeBridge.peekByte(address, checkIndex(index, 1))
    }

    override fun readShort(index: Int): Short {
        return NativeBridge.peekShort(address, checkIndex(index, 2))
    }

    override fun readInt(index: Int): Int {
        return NativeBridge.peekInt(address, checkIndex(index, 4))
    }

    override fun readLong(index: Int): Long {
        return NativeBridge.peekLong(address, checkIndex(index, 8))
    }

    override fun readBoolean(index: Int): Boolean {
        return readByte(index) != 0.toByte()
    }

    override fun readFloat(index: Int): Float {
        return Float.fromBits(readInt(index))
    }

    override fun readDouble(index: Int): Double {
        return Double.fromBits(readLong(index))
    }

    override fun read(index: Int, bytes: ByteArray): BLByteBuffer {
        return read(index, bytes, 0, bytes.size)
    }

    override fun read(index: Int, bytes: ByteArray, offset: Int, length: Int): BLByteBuffer {
        NativeBridge.peekBytes(address, checkIndex(index, length), bytes, offset, length)
        return this
    }

    override fun toString(): String {
        return "NativeByteBuffer(ref=$ref) ${super.toString()}"
    }
}

/*
 * Encodes string and string-set values as length-prefixed UTF-8 records in a BLByteBuffer and
 * decodes them again through the secondary constructors. size always equals the bytes writeTo
 * produces; passing a known size skips recounting the UTF-8 bytes.
 */
package com.bilibili.lib.blkv.internal

import com.bilibili.lib.blkv.BLByteBuffer

/**
 * 字符串记录：4 字节标签、4 字节 UTF-8 长度、UTF-8 内容。sz 为已知的 UTF-8 长度，-1 表示未知。
 */
internal class StringValue(override val value: String, sz: Int) : Value {
    private val utf8 = if (sz >= 0) sz else value.utf8Size

    /**
     * The buffer must already be past the tag, since decoding begins at the length.
     */
    constructor(buffer: BLByteBuffer) : this(buffer.readUtf8(), -1)

    override val size: Int
        get() = 8 + utf8

    override fun writeTo(buffer: BLByteBuffer) {
        buffer.writeInt(Value.TAG_STRING)
        buffer.writeUtf8(value, utf8)
    }
}

/**
 * 字符串集合记录：4 字节标签、4 字节个数，每个元素同字符串记录的长度与内容。sz 为已知的记录总长，-1 表示未知。
 */
internal class StringSetValue(value: Set<*>, sz: Int) : Value {
    override val value: Set<String> = value.mapTo(LinkedHashSet()) { it as String }
    /**
     * For example, {"a", "bc"} gives 8 + (4 + 1) + (4 + 2) = 19 bytes.
     */
    override val size: Int = if (sz >= 0) sz else 8 + this.value.sumOf { 4 + it.utf8Size }

    constructor(buffer: BLByteBuffer) : this(buffer.readUtf8Set(), -1)

    override fun writeTo(buffer: BLByteBuffer) {
        buffer.writeInt(Value.TAG_STRING_SET).writeInt(value.size)
        value.forEach { buffer.writeUtf8(it, it.utf8Size) }
    }
}

private fun BLByteBuffer.writeUtf8(value: String, utf8: Int) {
    writeInt(utf8)
    value.processUtf8Bytes(0, value.length) { writeByte(it) }
}

private fun BLByteBuffer.readUtf8(): String {
    val size = readInt()
    // Negative or oversized lengths are rejected before allocating, so a corrupt length fails with
    // IllegalArgumentException instead of creating a huge array.
    require(size in 0..remaining())
    return ByteArray(size).also { read(it) }.toString(Charsets.UTF_8)
}

private fun BLByteBuffer.readUtf8Set(): Set<String> {
    val count = readInt()
    // Every element needs at least its 4-byte length, so a count above remaining() / 4 cannot be
    // valid.
    require(count in 0..remaining() / 4)
    return (0 until count).mapTo(LinkedHashSet()) { readUtf8() }
}

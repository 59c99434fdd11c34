/*
 * Decodes one key/value record at the buffer's current position, one reader for each of two record
 * formats. In both readers a null value marks a deletion, and a null pair means the end of the
 * data or a record that could not be decoded. valueSizeNoTag counts the bytes of a value's length
 * prefix and encoding.
 */
package com.bilibili.lib.blkv.internal.kv

import com.bilibili.lib.blkv.BLByteBuffer
import com.bilibili.lib.blkv.internal.Value
import com.bilibili.lib.blkv.internal.removedToNullValue
import com.bilibili.lib.blkv.internal.valueSize
import com.bilibili.lib.blkv.internal.variantSize

/**
 * 协议 1 的记录：键为字符串记录，值为 Value 记录（标签 1 表示删除）。读到末尾或坏数据时返回 null。
 */
object ProtocolVersion1 : (BLByteBuffer) -> Pair<String, LazyValue?>? {
    override fun invoke(buffer: BLByteBuffer): Pair<String, LazyValue?>? {
        if (buffer.remaining() <= 0) return null
        return try {
            // A key that is not a String ends reading with null instead of skipping the record.
            val key = Value.read(buffer).value as? String ?: return null
            // A deleted value becomes null through removedToNullValue, so no LazyValue is built
            // for it.
            key to Value.read(buffer).removedToNullValue?.let { LazyValue.of(it) }
        } catch (e: RuntimeException) {
            null
        }
    }
}

/**
 * 协议 2 的记录：键为变长长度加 UTF-8，值为变长长度加 BLParcel 编码，首次读取时才解码。
 * 值为单个 TAG_NULL 表示删除。
 */
object ProtocolVersion2 : (BLByteBuffer) -> Pair<String, LazyValue?>? {
    override fun invoke(buffer: BLByteBuffer): Pair<String, LazyValue?>? {
        if (buffer.remaining() <= 0) return null
        return try {
            val key = buffer.readString()
            val bytes = buffer.readBytes()
            // An empty value has no tag byte, so it is treated as bad data rather than as a
            // deletion.
            if (bytes.isEmpty()) return null
            key to if (bytes.size == 1 && bytes[0].toInt() == TAG_NULL) null else LazyValue(bytes = bytes)
        } catch (e: RuntimeException) {
            null
        }
    }
}

/**
 * 记录中值部分的字节数（长度前缀加编码），不含键。
 */
val LazyValue.valueSizeNoTag: Int
    get() = (bytes?.size ?: value.valueSize).let { it + it.variantSize }

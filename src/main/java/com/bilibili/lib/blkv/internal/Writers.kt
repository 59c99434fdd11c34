/*
 * Extension functions that each write one tagged value, chosen by Kotlin overload resolution on
 * the static type of the argument. The tag always comes first, so a reader can switch on it before
 * reading the payload. A value typed as Any must be narrowed by a cast or type check to reach a
 * typed overload.
 */
package com.bilibili.lib.blkv.internal

import com.bilibili.lib.blkv.BLByteBuffer
import com.bilibili.lib.blkv.internal.kv.*

// BLParcel 格式的分类型写入：先写标签，再写内容，字节数与 Types.kt 的 valueSize 一致。

internal fun BLByteBuffer.writeNull() = writeTag(TAG_NULL)

internal fun BLByteBuffer.writeValue(value: Byte) { writeTag(TAG_BYTE); writeByte(value) }
internal fun BLByteBuffer.writeValue(value: Short) { writeTag(TAG_SHORT); writeShort(value) }
internal fun BLByteBuffer.writeValue(value: Char) { writeTag(TAG_CHAR); writeChar(value) }
internal fun BLByteBuffer.writeValue(value: Int) { writeTag(TAG_INT); writeInt(value) }
internal fun BLByteBuffer.writeValue(value: Long) { writeTag(TAG_LONG); writeLong(value) }
internal fun BLByteBuffer.writeValue(value: Float) { writeTag(TAG_FLOAT); writeFloat(value) }
internal fun BLByteBuffer.writeValue(value: Double) { writeTag(TAG_DOUBLE); writeDouble(value) }
internal fun BLByteBuffer.writeValue(value: Boolean) { writeTag(TAG_BOOLEAN); writeBoolean(value) }
/**
 * Strings go through writeString, the same call BLSharedPreferences.record uses for keys.
 */
internal fun BLByteBuffer.writeValue(value: String) { writeTag(TAG_STRING); writeString(value) }
internal fun BLByteBuffer.writeValue(value: ByteArray) { writeTag(TAG_BYTE_ARRAY); writeBytes(value) }
internal fun BLByteBuffer.writeValue(value: ShortArray) { writeTag(TAG_SHORT_ARRAY); writeShorts(value) }
internal fun BLByteBuffer.writeValue(value: CharArray) { writeTag(TAG_CHAR_ARRAY); writeChars(value) }
internal fun BLByteBuffer.writeValue(value: IntArray) { writeTag(TAG_INT_ARRAY); writeInts(value) }
internal fun BLByteBuffer.writeValue(value: LongArray) { writeTag(TAG_LONG_ARRAY); writeLongs(value) }
internal fun BLByteBuffer.writeValue(value: FloatArray) { writeTag(TAG_FLOAT_ARRAY); writeFloats(value) }
internal fun BLByteBuffer.writeValue(value: DoubleArray) { writeTag(TAG_DOUBLE_ARRAY); writeDoubles(value) }
internal fun BLByteBuffer.writeValue(value: BooleanArray) { writeTag(TAG_BOOLEAN_ARRAY); writeBooleans(value) }
internal fun BLByteBuffer.writeValue(value: Array<String>) { writeTag(TAG_STRING_ARRAY); writeStrings(value) }
/**
 * Overloads resolve on the declared type, so an Array<String> declared as Array<*> is written with
 * TAG_ARRAY through writeArray, not TAG_STRING_ARRAY.
 */
internal fun BLByteBuffer.writeValue(value: Array<*>) { writeTag(TAG_ARRAY); writeArray(value) }
internal fun BLByteBuffer.writeValue(value: Set<*>) { writeTag(TAG_SET); writeSet(value) }
internal fun BLByteBuffer.writeValue(value: Map<*, *>) { writeTag(TAG_MAP); writeMap(value) }

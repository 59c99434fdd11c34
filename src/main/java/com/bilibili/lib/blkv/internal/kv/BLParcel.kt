/*
 * Encodes and decodes dynamically typed values to and from a BLByteBuffer as a tag followed by a
 * payload. writeValue picks a writeAsValue extension by the value's runtime type, and readValue
 * reads a variable-length tag and sends it to the matching typed reader. Array, set and map
 * payloads recurse through readValue and writeValue, so nested collections round-trip. Counts,
 * byte lengths and tags all use the 7-bit variable-length int, and strings are stored as a UTF-8
 * byte count followed by the bytes. A reader must consume fields in exactly the order the writers
 * produced them, because the format carries no field boundaries.
 */
package com.bilibili.lib.blkv.internal.kv

import androidx.collection.ArrayMap
import androidx.collection.ArraySet

import com.bilibili.lib.blkv.BLByteBuffer
import com.bilibili.lib.blkv.internal.writeAsValue

/**
 * Every tag value is below 128, so writeVariantInt stores each tag in a single byte.
 */
internal const val TAG_NULL: Int = 1
internal const val TAG_INT: Int = 16
internal const val TAG_INT_ARRAY: Int = 17
internal const val TAG_BOOLEAN: Int = 18
internal const val TAG_BOOLEAN_ARRAY: Int = 19
internal const val TAG_LONG: Int = 20
internal const val TAG_LONG_ARRAY: Int = 21
internal const val TAG_FLOAT: Int = 22
internal const val TAG_FLOAT_ARRAY: Int = 23
internal const val TAG_BYTE: Int = 24
internal const val TAG_BYTE_ARRAY: Int = 25
internal const val TAG_SHORT: Int = 26
internal const val TAG_SHORT_ARRAY: Int = 27
internal const val TAG_DOUBLE: Int = 28
internal const val TAG_DOUBLE_ARRAY: Int = 29
internal const val TAG_CHAR: Int = 30
internal const val TAG_CHAR_ARRAY: Int = 31
internal const val TAG_STRING: Int = 32
internal const val TAG_STRING_ARRAY: Int = 33
internal const val TAG_ARRAY: Int = 64
internal const val TAG_SET: Int = 65
internal const val TAG_MAP: Int = 66

/**
 * Reads one tag and then its payload. An unknown tag throws IllegalArgumentException after the tag
 * bytes have already been consumed.
 */
internal fun BLByteBuffer.readValue(): Any? {
    val tag = this.readVariantInt()
    return when (tag) {
        TAG_NULL -> null
        TAG_INT -> this.readInt()
        TAG_INT_ARRAY -> this.readInts()
        TAG_LONG -> this.readLong()
        TAG_LONG_ARRAY -> this.readLongs()
        TAG_FLOAT -> this.readFloat()
        TAG_FLOAT_ARRAY -> this.readFloats()
        TAG_BYTE -> this.readByte()
        TAG_BYTE_ARRAY -> this.readBytes()
        TAG_SHORT -> this.readShort()
        TAG_SHORT_ARRAY -> this.readShorts()
        TAG_DOUBLE -> this.readDouble()
        TAG_DOUBLE_ARRAY -> this.readDoubles()
        TAG_CHAR -> this.readChar()
        TAG_BOOLEAN -> this.readBoolean()
        TAG_BOOLEAN_ARRAY -> this.readBooleans()
        TAG_CHAR_ARRAY -> this.readChars()
        TAG_STRING -> this.readString()
        TAG_STRING_ARRAY -> this.readStrings()
        TAG_ARRAY -> this.readArray()
        TAG_SET -> this.readSet()
        TAG_MAP -> this.readMap()
        else -> throw IllegalArgumentException("Unsupported tag: $tag")
    }
}

/**
 * Null is stored as the TAG_NULL tag alone, with no payload, and readValue maps it back to null.
 */
internal fun BLByteBuffer.writeValue(value: Any?) {
    if (value == null) {
        this.writeVariantInt(TAG_NULL)
        return
    }

    when (value) {
        is Int -> value.writeAsValue(this)
        is IntArray -> value.writeAsValue(this)
        is Long -> value.writeAsValue(this)
        is LongArray -> value.writeAsValue(this)
        is Float -> value.writeAsValue(this)
        is FloatArray -> value.writeAsValue(this)
        is Byte -> value.writeAsValue(this)
        is ByteArray -> value.writeAsValue(this)
        is Short -> value.writeAsValue(this)
        is ShortArray -> value.writeAsValue(this)
        is Double -> value.writeAsValue(this)
        is DoubleArray -> value.writeAsValue(this)
        is Char -> value.writeAsValue(this)
        is CharArray -> value.writeAsValue(this)
        is Boolean -> value.writeAsValue(this)
        is BooleanArray -> value.writeAsValue(this)
        is String -> value.writeAsValue(this)
        is Array<*> -> {
            // Generic type arguments are erased at runtime, so the array's component type is what
            // separates an Array<String> from other arrays. An Array<Any?> that happens to hold
            // only strings still takes the generic branch.
            if (value::class.java.componentType == String::class.java) {
                @Suppress("UNCHECKED_CAST") val strings = value as Array<String>
                strings.writeAsValue(this)
            } else {
                value.writeAsValue(this)
            }
        }
        is Set<*> -> value.writeAsValue(this)
        is Map<*, *> -> value.writeAsValue(this)
        else -> throw UnsupportedOperationException("Unsupported type: ${value::class.java.name}")
    }
}

/**
 * readByte gives a signed value, so bytes 0x80..0xFF become negative Ints here (0xFF becomes -1).
 * The masks in readVariantInt remove those extension bits.
 */
private inline val BLByteBuffer.readByteAsInt: Int
    get() {
        return this.readByte().toInt()
    }

// Variable-length int: 7 bits per byte, lowest group first, high bit set while more bytes follow.
@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readVariantInt(): Int {
    // Values 0..127 fit in one byte and return immediately.
    val b = readByteAsInt
    if ((b and 0x80) == 0) {
        return b
    }

    // Each later byte adds 7 bits at the next shift. For example, 0xAC 0x02 gives 0x2C or (2 shl
    // 7), which is 300.
    var result = b and 0x7F
    var shift = 7
    // At most five bytes are read: shifts 7, 14, 21 and 28. The fifth byte carries bits 28..31, so
    // the writer's five bytes for -1 (four 0xFF bytes, then 0x0F) decode back to -1.
    while (shift < 32) {
        val b = readByteAsInt
        result = result or ((b and 0x7F) shl shift)
        if ((b and 0x80) == 0) {
            return result
        }
        shift += 7
    }
    // Reached only when the fifth byte still has its continuation bit set.
    throw IllegalArgumentException("malformed variant int")
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readBytes(): ByteArray {
    val size = this.readVariantInt()
    // The length is checked against the unread bytes before allocating, so a corrupt count cannot
    // request an oversized array.
    require(size in 0..this.remaining())
    val result = ByteArray(size)
    this.read(result)
    return result
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readShorts(): ShortArray {
    val size = this.readVariantInt()
    // Each element takes two bytes, so the count is scaled by 2 before the same remaining-bytes
    // check.
    require(size >= 0 && size * 2 <= this.remaining())
    return ShortArray(size) { this.readShort() }
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readInts(): IntArray {
    val size = this.readVariantInt()
    // Ints are four bytes each, so size * 4 is compared with remaining().
    require(size >= 0 && size * 4 <= this.remaining())
    return IntArray(size) { this.readInt() }
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readLongs(): LongArray {
    val size = this.readVariantInt()
    // Longs take eight bytes each.
    require(size >= 0 && size * 8 <= this.remaining())
    return LongArray(size) { this.readLong() }
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readFloats(): FloatArray {
    val size = this.readVariantInt()
    // Floats take four bytes each.
    require(size >= 0 && size * 4 <= this.remaining())
    return FloatArray(size) { this.readFloat() }
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readDoubles(): DoubleArray {
    val size = this.readVariantInt()
    // Doubles take eight bytes each.
    require(size >= 0 && size * 8 <= this.remaining())
    return DoubleArray(size) { this.readDouble() }
}

internal fun BLByteBuffer.readChar(): Char {
    return this.readShort().toInt().toChar()
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readChars(): CharArray {
    val size = this.readVariantInt()
    // Each char is read as a two-byte short, the same layout writeChars uses.
    require(size >= 0 && size * 2 <= this.remaining())
    return CharArray(size) { this.readShort().toInt().toChar() }
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readBooleans(): BooleanArray {
    val size = this.readVariantInt()
    // The count is checked as if each boolean took one byte.
    require(size in 0..this.remaining())
    return BooleanArray(size) { this.readBoolean() }
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readString(): String {
    // The length prefix is a UTF-8 byte count, which is the form writeString produces.
    val bytes = this.readBytes()
    return bytes.toString(Charsets.UTF_8)
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readStrings(): Array<String> {
    val size = this.readVariantInt()
    // Elements vary in width, so only the sign of the count can be checked up front.
    require(size >= 0)
    return Array(size) { this.readString() }
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readArray(): Array<Any?> {
    val size = this.readVariantInt()
    require(size >= 0)
    // Each element carries its own tag, so the array may mix types and nesting.
    return Array(size) { this.readValue() }
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readSet(): Set<*> {
    val size = this.readVariantInt()
    require(size >= 0)
    val result = ArraySet<Any?>(size)
    // Duplicate elements collapse, so the resulting set can be smaller than the stored count.
    repeat(size) { result.add(this.readValue()) }
    return result
}

@Throws(IllegalArgumentException::class)
internal fun BLByteBuffer.readMap(): Map<*, *> {
    val size = this.readVariantInt()
    require(size >= 0)
    val result = ArrayMap<Any?, Any?>(size)
    // The key is evaluated before the value, which matches writeMap's key-then-value order. A
    // repeated key keeps its last value.
    repeat(size) { result[this.readValue()] = this.readValue() }
    return result
}

internal fun BLByteBuffer.writeVariantInt(value: Int) {
    // The parameter is shadowed by a var so it can be shifted in place.
    @Suppress("NAME_SHADOWING") var value = value
    // Loops while any bit above the low seven is set. ushr shifts in zeros, so a negative value
    // ends after five bytes. For 300 this writes 0xAC and then 0x02.
    while ((value and 0x7F.inv()) != 0) {
        this.writeByte(((value and 0x7F) or 0x80).toByte())
        value = value ushr 7
    }
    this.writeByte(value.toByte())
}

internal inline fun BLByteBuffer.writeBytes(value: ByteArray) {
    // Writes the element count first, the prefix readBytes expects, followed by the raw bytes.
    this.writeVariantInt(value.size)
    this.write(value)
}

internal inline fun BLByteBuffer.writeShorts(value: ShortArray) {
    this.writeVariantInt(value.size)
    value.forEach { this.writeShort(it) }
}

internal inline fun BLByteBuffer.writeInts(value: IntArray) {
    this.writeVariantInt(value.size)
    value.forEach { this.writeInt(it) }
}

internal inline fun BLByteBuffer.writeLongs(value: LongArray) {
    this.writeVariantInt(value.size)
    value.forEach { this.writeLong(it) }
}

internal inline fun BLByteBuffer.writeFloats(value: FloatArray) {
    this.writeVariantInt(value.size)
    value.forEach { this.writeFloat(it) }
}

internal inline fun BLByteBuffer.writeDoubles(value: DoubleArray) {
    this.writeVariantInt(value.size)
    value.forEach { this.writeDouble(it) }
}

internal inline fun BLByteBuffer.writeChar(value: Char) {
    // Stores only the 16-bit UTF-16 code unit, which readChar reverses.
    this.writeShort(value.code.toShort())
}

internal inline fun BLByteBuffer.writeChars(value: CharArray) {
    this.writeVariantInt(value.size)
    // Stores the count and then one two-byte code unit per char, the layout readChars reads back.
    value.forEach { this.writeShort(it.code.toShort()) }
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun BLByteBuffer.writeBooleans(value: BooleanArray) {
    // Stores the count and then each boolean in turn, the order readBooleans reads them back.
    this.writeVariantInt(value.size)
    value.forEach { this.writeBoolean(it) }
}

// Writes the string as length-prefixed UTF-8; unpaired surrogates are written as '?'.
internal fun BLByteBuffer.writeString(value: String) {
    val len = value.length
    var asciiCount = 0

    // Four bytes per char is more than enough: a single char needs at most 3 bytes, and a
    // surrogate pair needs 4 bytes for 2 chars.
    val bytes = ByteArray(len * 4)
    while (asciiCount < len) {
        val c = value[asciiCount]
        if (c.code < 0x80) {
            bytes[asciiCount] = c.code.toByte()
            asciiCount++
        } else break
    }

    // For an all-ASCII string the byte count equals the char count, so the length prefix is len.
    if (asciiCount >= len) {
        this.writeVariantInt(len)
        this.write(bytes, 0, len)
        return
    }

    // The general loop resumes at the first non-ASCII char, keeping the bytes already copied.
    var byteCount = asciiCount
    var charIndex = asciiCount
    while (charIndex < len) {
        val c = value[charIndex]
        if (c.code < 0x80) {
            bytes[byteCount++] = c.code.toByte()
        } else if (c.code < 0x800) {
            // Two-byte form. For example, 'é' (0xE9) becomes 0xC3 0xA9.
            bytes[byteCount++] = (0xC0 or (c.code shr 6)).toByte()
            bytes[byteCount++] = (0x80 or (c.code and 0x3F)).toByte()
        } else if (c.code in 0xD800..0xDFFF) {
            // Only a high surrogate (D800..DBFF) followed by a low surrogate forms a pair. A lone
            // or reversed surrogate falls through to the single replacement byte.
            if (c.code < 0xDC00 && charIndex + 1 < len) {
                val low = value[charIndex + 1]
                if (low.code in 0xDC00..0xDFFF) {
                    // Infix or binds looser than +, but the sum has zero low 10 bits, so or acts
                    // as addition. For example, D83D DE00 gives 0x10000 + 0xF400 + 0x200, which is
                    // 0x1F600.
                    val codePoint = 0x010000 + ((c.code and 0x03FF) shl 10) or (low.code and 0x03FF)
                    bytes[byteCount++] = (0xF0 or (codePoint shr 18)).toByte()
                    bytes[byteCount++] = (0x80 or ((codePoint shr 12) and 0x3F)).toByte()
                    bytes[byteCount++] = (0x80 or ((codePoint shr 6) and 0x3F)).toByte()
                    bytes[byteCount++] = (0x80 or (codePoint and 0x3F)).toByte()
                    // The pair uses up two chars, and continue skips the shared increment below.
                    charIndex += 2
                    continue
                }
            }
            bytes[byteCount++] = '?'.code.toByte()
        } else {
            // Three-byte form for the rest of the BMP. For example, U+4E2D becomes E4 B8 AD.
            bytes[byteCount++] = (0xE0 or (c.code shr 12)).toByte()
            bytes[byteCount++] = (0x80 or ((c.code shr 6) and 0x3F)).toByte()
            bytes[byteCount++] = (0x80 or (c.code and 0x3F)).toByte()
        }
        charIndex++
    }

    // The prefix is the encoded byte count, not the char count.
    this.writeVariantInt(byteCount)
    this.write(bytes, 0, byteCount)
}

internal fun BLByteBuffer.writeStrings(value: Array<String>) {
    this.writeVariantInt(value.size)
    value.forEach { this.writeString(it) }
}

internal fun BLByteBuffer.writeArray(value: Array<*>) {
    this.writeVariantInt(value.size)
    // Each element goes through writeValue and so gets its own tag.
    value.forEach { this.writeValue(it) }
}

internal fun BLByteBuffer.writeSet(value: Set<*>) {
    this.writeVariantInt(value.size)
    // The set's iteration order decides the byte order of its elements.
    value.forEach { this.writeValue(it) }
}

internal fun BLByteBuffer.writeMap(value: Map<*, *>) {
    this.writeVariantInt(value.size)
    // Writes each entry as key then value, the order readMap depends on.
    value.forEach {
        this.writeValue(it.key)
        this.writeValue(it.value)
    }
}

internal inline fun BLByteBuffer.writeTag(tag: Int) {
    // Tags share the variable-length int encoding with counts.
    this.writeVariantInt(tag)
}

@Suppress("NOTHING_TO_INLINE")
internal inline fun BLByteBuffer.readTag(): Int {
    // Reads the tag in the same variable-length int format that writeTag and readValue use.
    return this.readVariantInt()
}

internal val Int.typeString: String
    get() {
        // Turns a tag into a readable type name for error messages. Unknown tags show their
        // number.
        return when (this) {
            TAG_NULL -> "null"
            TAG_INT -> "Int"
            TAG_INT_ARRAY -> "IntArray"
            TAG_BOOLEAN -> "Boolean"
            TAG_BOOLEAN_ARRAY -> "BooleanArray"
            TAG_LONG -> "Long"
            TAG_LONG_ARRAY -> "LongArray"
            TAG_FLOAT -> "Float"
            TAG_FLOAT_ARRAY -> "FloatArray"
            TAG_BYTE -> "Byte"
            TAG_BYTE_ARRAY -> "ByteArray"
            TAG_SHORT -> "Short"
            TAG_SHORT_ARRAY -> "ShortArray"
            TAG_DOUBLE -> "Double"
            TAG_DOUBLE_ARRAY -> "DoubleArray"
            TAG_CHAR -> "Char"
            TAG_CHAR_ARRAY -> "CharArray"
            TAG_STRING -> "String"
            TAG_STRING_ARRAY -> "Array<String>"
            TAG_ARRAY -> "Array<*>"
            TAG_SET -> "Set<*>"
            TAG_MAP -> "Map<*, *>"
            else -> "Unknown($this)"
        }
    }

/**
 * The receiver is the tag actually read. For example, 16.mustBe(32) throws
 * IllegalArgumentException with "Expected String, but is Int!".
 */
internal inline fun Int.mustBe(expected: Int) {
    require(expected == this) {
        "Expected ${expected.typeString}, but is ${this.typeString}!"
    }
}

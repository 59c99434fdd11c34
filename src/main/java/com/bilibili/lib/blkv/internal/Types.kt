/*
 * Computes how many bytes each supported value type takes when encoded, and builds lambdas that
 * write the value into a BLByteBuffer. Fixed-width types have constant sizes. Arrays, sets and
 * maps add a variable-length count prefix plus one byte, then their element sizes; generic
 * containers recurse through Any?.valueSize for each element. Any?.valueSize and sizeAndAction
 * choose the branch by runtime type, and sizeAndAction returns the byte count together with the
 * matching writer from a single type check.
 */
package com.bilibili.lib.blkv.internal

import com.bilibili.lib.blkv.BLByteBuffer
import com.bilibili.lib.blkv.internal.kv.LazyValue
import com.bilibili.lib.blkv.internal.kv.valueSizeNoTag

/**
 * The fixed sizes are one extra byte plus the primitive's width: Byte 1+1, Short and Char 1+2, Int
 * and Float 1+4, Long and Double 1+8. Boolean is counted like Byte.
 */
val Byte.valueSize: Int
    get() = 2

val Short.valueSize: Int
    get() = 3

val Char.valueSize: Int
    get() = 3

val Int.valueSize: Int
    get() = 5

val Long.valueSize: Int
    get() = 9

val Float.valueSize: Int
    get() = 5

val Double.valueSize: Int
    get() = 9

val Boolean.valueSize: Int
    get() = 2

// Number of bytes needed to encode this value as a variable-length int.
internal val Int.variantSize: Int
    get() = when {
        (this and 0x7f.inv()) == 0 -> 1
        (this and 0x3fff.inv()) == 0 -> 2
        (this and 0x1f_ffff.inv()) == 0 -> 3
        (this and 0xfff_ffff.inv()) == 0 -> 4
        else -> 5
    }

/**
 * Each writeAsValue only builds a lambda that captures the receiver; nothing is written until the
 * lambda is called with a buffer.
 */
val Byte.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val Short.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val Char.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val Int.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val Long.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val Float.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val Double.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val String.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val Boolean.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

/**
 * Array size is the varint byte count of the length, plus one byte, plus the element bytes. For
 * 200 bytes, 200 needs 2 varint bytes, so 2+1+200 = 203.
 */
val ByteArray.valueSize: Int
    get() = size.variantSize + 1 + size

/**
 * Short and Char elements count 2 bytes each, so a ShortArray of 10 takes 1+1+20 = 22.
 */
val ShortArray.valueSize: Int
    get() = size.variantSize + 1 + 2 * size

val CharArray.valueSize: Int
    get() = size.variantSize + 1 + 2 * size

val IntArray.valueSize: Int
    get() = size.variantSize + 1 + 4 * size

val LongArray.valueSize: Int
    get() = size.variantSize + 1 + 8 * size

val FloatArray.valueSize: Int
    get() = size.variantSize + 1 + 4 * size

val DoubleArray.valueSize: Int
    get() = size.variantSize + 1 + 8 * size

val BooleanArray.valueSize: Int
    get() = size.variantSize + 1 + size

val Array<String>.valueSize: Int
    get() {
        // Each string is counted by utf8Size plus the varint size of that length. For ["ab"] with
        // utf8Size 2, the total is 1+1+2+1 = 5.
        var size = size.variantSize + 1
        forEach {
            val sz = it.utf8Size
            size += sz + sz.variantSize
        }
        return size
    }

val ByteArray.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val ShortArray.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val CharArray.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val IntArray.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val LongArray.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val FloatArray.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val DoubleArray.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val BooleanArray.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val Array<String>.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val Array<*>.valueSize: Int
    get() {
        // Elements go through Any?.valueSize, so each one is sized as a full value. A null element
        // adds 1, and an element of an unsupported type throws.
        var size = size.variantSize + 1
        forEach {
            size += it.valueSize
        }
        return size
    }

val Array<*>.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val Set<*>.valueSize: Int
    get() {
        // Sets are sized like generic arrays: count prefix, one byte, then every element as a full
        // value.
        var size = size.variantSize + 1
        forEach {
            size += it.valueSize
        }
        return size
    }

val Set<*>.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val Map<*, *>.valueSize: Int
    get() {
        // The prefix counts entries, not keys plus values. Each key and each value is sized as a
        // full value.
        var size = size.variantSize + 1
        forEach {
            size += it.key.valueSize
            size += it.value.valueSize
        }
        return size
    }

val Map<String, LazyValue>.kvPairSize: Int
    get() {
        // No count prefix or extra byte here. Each entry is the key's UTF-8 length as a varint,
        // then the key bytes, then valueSizeNoTag. For key "id" with a value of 4, the entry is
        // 2+1+4 = 7.
        var size = 0
        forEach {
            val sz = it.key.utf8Size
            size += sz + sz.variantSize + it.value.valueSizeNoTag
        }
        return size
    }

val Map<*, *>.writeAsValue: (BLByteBuffer) -> Unit
    get() = { it.writeValue(this) }

val Any?.valueSize: Int
    get() = when (this) {
        // Null takes a single byte. A String takes its UTF-8 bytes, the varint of that length, and
        // one byte, so 3 bytes give 3+1+1 = 5.
        null -> 1
        is String -> utf8Size.let { it + it.variantSize + 1 }
        is Int -> valueSize
        is Short -> valueSize
        is Byte -> valueSize
        is Char -> valueSize
        is Boolean -> valueSize
        is Long -> valueSize
        is Float -> valueSize
        is Double -> valueSize
        is IntArray -> valueSize
        is ShortArray -> valueSize
        is ByteArray -> valueSize
        is CharArray -> valueSize
        is BooleanArray -> valueSize
        is LongArray -> valueSize
        is FloatArray -> valueSize
        is DoubleArray -> valueSize
        is Array<*> -> if (this::class.java.componentType == String::class.java) {
            // Generic types are erased, so the runtime component type decides. Only a real
            // String[] gets string sizing, and an Array<Any?> that holds strings takes the generic
            // per-element path.
            @Suppress("UNCHECKED_CAST")
            (this as Array<String>).valueSize
        } else valueSize
        is Set<*> -> valueSize
        is Map<*, *> -> valueSize
        else -> throw IllegalArgumentException("Unsupported type: ${this::class.java.name}")
    }

/**
 * The branches mirror valueSize, so the count returned comes from the same type check as the
 * writer beside it.
 */
internal val Any?.sizeAndAction: Pair<Int, (BLByteBuffer) -> Unit>
    get() = when (this) {
        null -> 1 to { buf: BLByteBuffer -> buf.writeNull() }
        is String -> utf8Size.let { (it + it.variantSize + 1) to writeAsValue }
        is Int -> valueSize to writeAsValue
        is Short -> valueSize to writeAsValue
        is Byte -> valueSize to writeAsValue
        is Char -> valueSize to writeAsValue
        is Boolean -> valueSize to writeAsValue
        is Long -> valueSize to writeAsValue
        is Float -> valueSize to writeAsValue
        is Double -> valueSize to writeAsValue
        is IntArray -> valueSize to writeAsValue
        is ShortArray -> valueSize to writeAsValue
        is ByteArray -> valueSize to writeAsValue
        is CharArray -> valueSize to writeAsValue
        is BooleanArray -> valueSize to writeAsValue
        is LongArray -> valueSize to writeAsValue
        is FloatArray -> valueSize to writeAsValue
        is DoubleArray -> valueSize to writeAsValue
        is Array<*> -> if (this::class.java.componentType == String::class.java) {
            // The same component-type test as valueSize, so a String[] is paired with the
            // string-array writer.
            @Suppress("UNCHECKED_CAST")
            (this as Array<String>).let {
                it.valueSize to it.writeAsValue
            }
        } else let {
            // Here it stays Array<*>, so the generic per-element size and writer are chosen.
            it.valueSize to it.writeAsValue
        }
        is Set<*> -> valueSize to writeAsValue
        is Map<*, *> -> valueSize to writeAsValue
        else -> throw IllegalArgumentException("Unsupported type: ${this::class.java.name}")
    }

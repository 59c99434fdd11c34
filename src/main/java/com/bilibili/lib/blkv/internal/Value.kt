/*
 * Serializes typed values as a 4-byte int tag followed by a payload, and reads them back. create
 * wraps a Kotlin value in a Value whose size is the number of bytes writeTo emits. read consumes a
 * tag and rebuilds the matching Value. Strings and string sets are handed to StringValue and
 * StringSetValue. A removed entry is written as the tag alone and carries Unit as its value.
 */
package com.bilibili.lib.blkv.internal

import com.bilibili.lib.blkv.BLByteBuffer

internal interface Value {
    val size: Int
    val value: Any
    fun writeTo(buffer: BLByteBuffer)

    companion object {
        // Tags are written with writeInt, so each takes 4 bytes before the payload, and read
        // matches on these same numbers, so create and read must agree on them.
        private const val TAG_REMOVED = 1
        private const val TAG_INT = 32
        private const val TAG_BOOLEAN = 33
        private const val TAG_LONG = 34
        private const val TAG_FLOAT = 35
        const val TAG_STRING = 64
        const val TAG_STRING_SET = 65

        // Dispatch is on the runtime type of value. sz is only forwarded to the string and
        // string-set values, and any other type fails with IllegalStateException from error.
        fun create(value: Any, sz: Int = -1): Value {
            return when (value) {
                is String -> StringValue(value, sz)
                is Int -> {
                    val intValue = value
                    object : Value {
                        // Tag plus payload.
                        override val size: Int
                            get() = 8
                        override val value: Any
                            get() = intValue

                        override fun writeTo(buffer: BLByteBuffer) {
                            buffer.writeInt(TAG_INT).writeInt(intValue)
                        }
                    }
                }
                is Boolean -> {
                    val booleanValue = value
                    object : Value {
                        /**
                         * 5 is the 4-byte tag plus 1 byte for the boolean.
                         */
                        override val size: Int
                            get() = 5
                        override val value: Any
                            get() = booleanValue

                        override fun writeTo(buffer: BLByteBuffer) {
                            buffer.writeInt(TAG_BOOLEAN).writeBoolean(booleanValue)
                        }
                    }
                }
                is Long -> {
                    val longValue = value
                    object : Value {
                        /**
                         * 12 is the 4-byte tag plus the 8-byte long.
                         */
                        override val size: Int
                            get() = 12
                        override val value: Any
                            get() = longValue

                        override fun writeTo(buffer: BLByteBuffer) {
                            buffer.writeInt(TAG_LONG).writeLong(longValue)
                        }
                    }
                }
                is Float -> {
                    val floatValue = value
                    object : Value {
                        override val size: Int
                            get() = 8
                        override val value: Any
                            get() = floatValue

                        override fun writeTo(buffer: BLByteBuffer) {
                            buffer.writeInt(TAG_FLOAT).writeFloat(floatValue)
                        }
                    }
                }
                is Set<*> -> StringSetValue(value, sz)
                // This matches the Unit object by equality and is the removal marker, written as
                // the tag with no payload, hence size 4.
                Unit -> {
                    object : Value {
                        override val size: Int
                            get() = 4
                        override val value: Any
                            get() = Unit

                        override fun writeTo(buffer: BLByteBuffer) {
                            buffer.writeInt(TAG_REMOVED)
                        }
                    }
                }
                else -> error("Unsupported Type: ${value::class.java}")
            }
        }

        // The 4-byte tag is consumed first, so each branch reads its payload right after it. An
        // unknown tag throws IllegalArgumentException after the tag has already been read.
        fun read(buffer: BLByteBuffer): Value {
            return when (val tag = buffer.readInt()) {
                TAG_REMOVED -> create(Unit)
                // Primitive payloads are read here and rewrapped through create, so a value read
                // back gets the same size and writeTo as when it was written.
                TAG_INT -> create(buffer.readInt())
                TAG_FLOAT -> create(buffer.readFloat())
                TAG_LONG -> create(buffer.readLong())
                TAG_BOOLEAN -> create(buffer.readBoolean())
                TAG_STRING -> StringValue(buffer)
                TAG_STRING_SET -> StringSetValue(buffer)
                else -> throw IllegalArgumentException("Unknown tag $tag")
            }
        }
    }
}

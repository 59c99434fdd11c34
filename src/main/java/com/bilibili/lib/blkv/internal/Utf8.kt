package com.bilibili.lib.blkv.internal

// '?'
const val REPLACEMENT_BYTE: Byte = 63

/**
 * Writes the UTF-8 bytes of chars in [beginIndex, endIndex) to yield. An unpaired surrogate
 * becomes one '?' byte. The byte count must equal utf8Size for the same text.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun String.processUtf8Bytes(beginIndex: Int, endIndex: Int,
                                            yield: (Byte) -> Unit) {
    // Transcode a UTF-16 Java String to UTF-8 bytes.
    var nextIndex = beginIndex
    while (nextIndex < endIndex) {
        val c = this[nextIndex]

        when {
            c.toInt() < 0x80 -> {
                yield(c.toByte())
                nextIndex++

                // Find consecutive ASCII characters.
                while (nextIndex < endIndex && this[nextIndex].toInt() < 0x80) {
                    yield(this[nextIndex].toByte())
                    nextIndex++
                }
            }

            c.toInt() < 0x800 -> {
                // A 2 byte encoded character.
                yield((c.toInt() shr 6 or 0xc0).toByte())
                yield((c.toInt() and 0x3f or 0x80).toByte())
                nextIndex++
            }

            // Surrogates D800..DFFF skip this branch and go to the pair handling below. For
            // example, '€' U+20AC becomes E2 82 AC.
            c < '\ud800' || c >= '\ue000' -> {
                // A 3 byte encoded character.
                yield((c.toInt() shr 12 or 0xe0).toByte())
                yield((c.toInt() shr 6 and 0x3f or 0x80).toByte())
                yield((c.toInt() and 0x3f or 0x80).toByte())
                nextIndex++
            }

            else -> {
                // A low surrogate with no high surrogate before it, a high surrogate at endIndex,
                // or a high surrogate followed by anything but DC00..DFFF each emit one '?' and
                // advance by one. The following char is then examined on its own.
                var low = '\u0000'
                // A 4 byte encoded surrogate pair.

                // A 4-byte UTF-8 sequence encodes 21 bits of information already used by the
                // surrogate pair. The most significant 5 bits of U' must be zero. Likewise, the
                // most significant 4 bits of the low surrogate must be zero (a consequence of
                // U+D800..DBFF being used for high surrogates).
                if (c.toInt() > 0xdbff || nextIndex + 1 == endIndex || (this[nextIndex + 1].also {
                            low = it
                        }).toInt() < 0xdc00 || low.toInt() > 0xdfff) {
                    yield(REPLACEMENT_BYTE)
                    nextIndex++
                } else {
                    // Compute and emit code point = U' + 0x10000 + X'.
                    val codePoint = 0x010000 + (c.toInt() shl 10) + low.toInt() - (0xd800 shl 10) - 0xdc00

                    // Emit a 4-byte encoded code point.
                    yield((codePoint shr 18 or 0xf0).toByte())
                    yield((codePoint shr 12 and 0x3f or 0x80).toByte())
                    yield((codePoint shr 6 and 0x3f or 0x80).toByte())
                    yield((codePoint and 0x3f or 0x80).toByte())
                    // Both chars of the pair are consumed. For example, D83D DE00 gives code point
                    // 0x1F600 and bytes F0 9F 98 80.
                    nextIndex += 2
                }
            }
        }
    }
}

/**
 * Returns the number of bytes all Utf-8 encoding.
 */
val String.utf8Size: Int
    get() {
        // Counts the bytes processUtf8Bytes emits for the whole string, so buffers can be sized
        // before writing. For example, "a€😀" gives 1 + 3 + 4 = 8.
        val strlen = length
        var utflen = 0
        var index = 0
        while (index < strlen) {
            val code = get(index)

            when {
                (code.toInt() <= 0x007F) -> utflen++

                (code.toInt() <= 0x07FF) -> utflen += 2

                (code.toInt() in 0xD800..0xDFFF) -> {
                    // Have surrogate pair
                    val next = index + 1
                    // The 0 sentinel falls outside DC00..DFFF, so a high surrogate at the end
                    // counts as one '?' byte.
                    val nextCode = if (next < strlen) get(next) else 0.toChar()
                    if (code.toInt() > 0xDBFF || nextCode.toInt() !in (0xDC00..0xDFFF)) {
                        // Is not surrogate pair, will encode to '?'
                        utflen++
                    } else {
                        utflen += 4
                        // Skip next
                        ++index
                    }
                }

                else -> utflen += 3
            }
            index++
        }
        return utflen
    }

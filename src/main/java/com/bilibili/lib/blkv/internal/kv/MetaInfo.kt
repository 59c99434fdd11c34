/*
 * Reads, checks and rewrites the header fields at the start of a BLByteBuffer. getMeta returns
 * null when any field fails its check, so the caller can fall back to getRebuiltMeta.
 * getRebuiltMeta keeps the stored freshness but advances it with clear = true, writes every field
 * again and sets limit to the buffer size. makeNextFreshness is the one place where freshness
 * values are derived.
 */
package com.bilibili.lib.blkv.internal.kv

import com.bilibili.lib.blkv.BLByteBuffer

/**
 * 文件头：协议版本、新鲜度（高 32 位在重建时变化，低 32 位在追加时变化）、已用字节数、文件上限。
 */
data class MetaInfo(
    val ver: ProtocolVersion = ProtocolVersion.V1_1,
    val freshness: Long,
    val used: Int = 28,
    val limit: Int,
)

/**
 * Offsets: magic 0, version 4, freshness 8, used 16, limit 20.
 */
fun BLByteBuffer.getMeta(): MetaInfo? {
    val magic = readInt(0)
    val ver = readInt(4).let {
        ProtocolVersion.of(it)
    }
    val freshness = readLong(8)
    val used = readInt(16)
    val limit = readInt(20)
    // A limit of 0 skips the upper bound; used must be at least 28, the value a rebuilt header
    // starts with.
    return if (
        magic == 1112298320 &&
        ver != null &&
        used >= 28 &&
        (limit == 0 || used <= limit)
    ) {
        MetaInfo(ver, freshness, used, limit)
    } else {
        null
    }
}

fun BLByteBuffer.getRebuiltMeta(): MetaInfo {
    val ver = ProtocolVersion.V1_1
    // The old freshness is read before anything is written, so the rebuilt header gets the next
    // high half instead of starting over.
    val freshness = readLong(8).makeNextFreshness(clear = true)
    writeInt(0, 1112298320)
    writeInt(4, ver.ver)
    writeLong(8, freshness)
    writeInt(16, 28)
    // limit becomes the current buffer size, so getMeta later accepts any used value from 28 up to
    // that size.
    writeInt(20, size)
    return MetaInfo(freshness = freshness, limit = size)
}

/**
 * Clear bumps the high half and zeroes the low: 0x1_00000005 becomes 0x2_00000000. Otherwise the
 * low half grows by 2 and becomes 1, never 0.
 */
fun Long.makeNextFreshness(clear: Boolean): Long {
    // Both masks clear bit 63, which keeps the result non-negative.
    return if (clear) {
        (this + 4294967296L) and 0x7fffffff00000000L
    } else {
        val newFreshness = this + 2
        val next = newFreshness and 0x7fffffff7fffffffL
        // `and` binds tighter than `==` here. Example: a low half of 0x7ffffffe plus 2 gives
        // 0x80000000, the mask clears bit 31 and leaves 0, so 1 is added.
        if (newFreshness and 0x7fffffffL == 0L)
            next + 1
        else
            next
    }
}

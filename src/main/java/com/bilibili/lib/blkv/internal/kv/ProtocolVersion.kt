/*
 * Links each stored protocol number to a reader function that parses one key and its LazyValue
 * from a buffer.
 */
package com.bilibili.lib.blkv.internal.kv

import com.bilibili.lib.blkv.BLByteBuffer

enum class ProtocolVersion(
    val ver: Int,
    val reader: (BLByteBuffer) -> Pair<String, LazyValue?>?,
) {
    V1_0(
        ver = 1,
        reader = ProtocolVersion1,
    ),
    V1_1(
        ver = 2,
        reader = ProtocolVersion2,
    ),
    ;

    companion object {
        /**
         * Unknown numbers yield null, so callers must handle unsupported versions themselves.
         */
        fun of(ver: Int): ProtocolVersion? {
            return when (ver) {
                1 -> V1_0
                2 -> V1_1
                else -> null
            }
        }
    }
}

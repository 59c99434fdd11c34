package com.bilibili.lib.blkv.internal.kv

/**
 * 文件头：协议版本、新鲜度（高 32 位在重建时变化，低 32 位在追加时变化）、已用字节数、文件上限。
 */
data class MetaInfo(
    val ver: ProtocolVersion = ProtocolVersion.V1_1,
    val freshness: Long,
    val used: Int = 28,
    val limit: Int,
)

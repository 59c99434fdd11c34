/*
 * Per-kind constants for config and AB data: the CDN path segment, the storage file name, a data
 * size, the response header name and the storage keys of the two versions.
 */
package com.bilibili.lib.blconfig.internal

internal enum class DataType(
    val cdnTypePath: String,
    val dataSpName: String,
    val dataSize: Int,
    val headerName: String,
    val headerVersionNameInSp: String,
    val versionNameInSp: String,
) {
    CONFIG("config", "config.sp", 64 * 1024, "x-config-version", "config_header_version", "config_version"),
    AB("ab", "ab.sp", 32 * 1024, "x-ab-version", "ab_header_version", "ab_version"),
}

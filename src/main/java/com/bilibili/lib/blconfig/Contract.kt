/*
 * Read and version API for one kind of remote data: synchronous and flow-based reads by key, the
 * current data version, and streams of version and key changes.
 */
package com.bilibili.lib.blconfig

import kotlinx.coroutines.flow.Flow

/**
 * 一类配置数据的读取与版本。
 */
interface Contract<T> {
    fun get(key: String, defVal: T): T?

    // 先给出当前值，之后该 key 每次变化再给出新值
    fun getAsync(key: String, defVal: T): Flow<T?>

    // 携带数据版本的响应头名
    val headerName: String
    val version: Long
    val versionObservable: Flow<Long>
    val keyObservable: Flow<String>

    // 收到服务端下发的版本号，有更新时拉取
    fun onVersion(ver: String)

    fun clear()
}

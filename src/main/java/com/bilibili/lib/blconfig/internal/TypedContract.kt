/*
 * Generic Contract that hands each concern elsewhere: reads go to the source lambda, versions and
 * change streams to the TypedContext, pushed versions to the TypedWorker, and clear to the
 * context. getAsync is built on keyObservable, so it updates only when the context publishes the
 * changed key.
 */
package com.bilibili.lib.blconfig.internal

import com.bilibili.lib.blconfig.Contract
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * 一类数据的 Contract：取值来自 source（无值时为 defVal），版本与变化来自 context，更新交给 worker。
 */
internal open class TypedContract<T>(
    protected val source: (String, T) -> T?,
    private val worker: TypedWorker,
    private val context: TypedContext,
) : Contract<T> {
    /**
     * A null from source gives defVal, so get returns null only when source and defVal are both
     * null.
     */
    override fun get(key: String, defVal: T): T? = source(key, defVal) ?: defVal

    override fun getAsync(key: String, defVal: T): Flow<T?> = flow {
        emit(get(key, defVal))
        // Each publish of this key re-reads through get, so the emitted value is whatever the
        // source holds at that moment.
        emitAll(keyObservable.filter { it == key }.map { get(key, defVal) })
    }

    override val headerName: String
        get() = context.type.headerName
    override val version: Long
        get() = context.headerVersion
    override val versionObservable: Flow<Long>
        get() = context.getHeaderVersionPublisher()
    override val keyObservable: Flow<String>
        get() = context.keyPublisher

    override fun onVersion(ver: String) {
        worker.onVersion(ver)
    }

    override fun clear() {
        context.clear()
    }
}

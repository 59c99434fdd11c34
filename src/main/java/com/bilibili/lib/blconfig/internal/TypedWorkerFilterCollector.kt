package com.bilibili.lib.blconfig.internal

import kotlinx.coroutines.flow.FlowCollector

internal class TypedWorkerFilterCollector<T>(
    private val collector: FlowCollector<Any?>,
    private val worker: TypedWorker,
) : FlowCollector<Any?> {
    // Passes on only versions that are not blacklisted and newer than the current header version
    override suspend fun emit(value: Any?) {
        // A null or non-Number value throws here.
        val version = (value as Number).toLong()
        // An equal version is dropped. With a current version of 10, 10 is skipped and 11 passes.
        // The header version is read again for each value.
        if (!worker.mBlack.containsKey(version) && version > worker.context.headerVersion) {
            collector.emit(value)
        }
    }
}

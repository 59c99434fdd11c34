/*
 * Chooses the upload URL for a delivery policy. A host from the runtime helper wins. Otherwise
 * FORCE uses the realtime constant, TIMED uses timedHost() and any other value uses the batch
 * constant.
 */
package com.bilibili.lib.neuron.internal.traffic

import com.bilibili.lib.neuron.internal.model.FORCE
import com.bilibili.lib.neuron.internal.model.TIMED
import com.bilibili.lib.neuron.util.NeuronRuntimeHelper

private const val HOST_BATCH = "report.example/log/pbmobile/unrealtime?android"

private const val HOST_FORCE = "report.example/log/pbmobile/realtime?android"

private const val HOST_TIMED = "report.example/log/pbmobile/unrealtime?android"

internal fun timedHost() = NeuronRuntimeHelper.getInstance().timedHost() ?: HOST_TIMED

internal fun host(policy: Int): String {
    // policy 1 走实时上报，2 走定时上报，其余走批量上报
    return NeuronRuntimeHelper.getInstance().customHost(policy) ?: when (policy) {
        FORCE -> HOST_FORCE
        // timedHost() asks the helper once more, through timedHost(), before it falls back to
        // HOST_TIMED.
        TIMED -> timedHost()
        else -> HOST_BATCH
    }
}

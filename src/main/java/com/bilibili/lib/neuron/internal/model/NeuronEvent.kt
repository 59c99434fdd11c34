package com.bilibili.lib.neuron.internal.model

/**
 * 一条待上报的事件。
 */
class NeuronEvent(
    @JvmField val mLogId: String,
    @JvmField val mEventId: String,
    @JvmField val sn: Long,
    @JvmField val mExtend: Map<String, String>,
    val isHighPriority: Boolean = false,
    @JvmField val mCTime: Long = System.currentTimeMillis(),
)

package com.bilibili.lib.neuron.internal.policy

/**
 * 一条上报策略配置，eventId 为正则。
 */
internal class PolicyConfig(
    val logId: String? = null,
    val eventId: String? = null,
    val policy: Int = 0,
)

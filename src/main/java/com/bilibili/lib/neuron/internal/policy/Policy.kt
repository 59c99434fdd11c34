/*
 * Chooses an upload policy code for an event. A forced event is always FORCE. Otherwise the first
 * configured rule that matches the event's log id and event id supplies the code, and BATCH is the
 * fallback. The rules come from the runtime helper's policy JSON, or DEF_POLICY when that is null.
 */
package com.bilibili.lib.neuron.internal.policy

import com.bilibili.lib.neuron.internal.model.BATCH
import com.bilibili.lib.neuron.internal.model.FORCE
import com.bilibili.lib.neuron.internal.model.NeuronEvent
import com.bilibili.lib.neuron.internal.model.TIMED
import com.bilibili.lib.neuron.util.NeuronRuntimeHelper

/**
 * The default is one rule with policy 2, which equals TIMED.
 */
internal const val DEF_POLICY = "[{\"logId\":\"002980\",\"eventId\":\".*\",\"policy\":2}]"

/**
 * The rules are parsed once, when this file's top-level state is initialized, so later changes to
 * the policy string are not seen.
 */
private val sPolicy = policyConfig().map(::PolicyRule)

/**
 * Determine the event push strategy according to the log ID, eventID, and force push identifier.
 *
 * @param force To force report the event;
 * @param event Records.
 */
fun policy(force: Boolean, event: NeuronEvent): Int {
    return if (force)
        FORCE
    else sPolicy.firstOrNull { matches(
        event.mLogId,
        event.mEventId,
        it
    ) }?.policy ?: BATCH
}

private fun matches(logId: String, eventId: String, rule: PolicyRule): Boolean {
    return rule.matches(logId, eventId)
}

private fun policyConfig(): List<PolicyConfig> {
    val policy = policy()
    // If parsing throws or returns null, the list is empty, and every non-forced event gets BATCH.
    return try {
        NeuronRuntimeHelper.getInstance().parseArray(policy, PolicyConfig::class.java) ?: listOf()
    } catch (e: Exception) {
        listOf()
    }
}

internal fun policy(): String {
    return NeuronRuntimeHelper.getInstance().policy() ?: DEF_POLICY
}

internal fun nonBatch(policy: Int): Boolean {
    return policy == FORCE || policy == TIMED
}

/*
 * An event matches only if its log id equals the rule's and the regex fits the whole event id.
 */
package com.bilibili.lib.neuron.internal.policy

internal class PolicyRule(config: PolicyConfig) {
    val policy: Int = config.policy
    private val logId = config.logId
    private val eventId = config.eventId?.toRegex()

    fun matches(logId: String, eventId: String): Boolean {
        return this.logId == logId && this.eventId?.matches(eventId) == true
    }
}

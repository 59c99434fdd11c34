/*
 * Formats neuron events as short strings for logs. Each event becomes {eventId,sn,[extend JSON]},
 * with a trailing hp mark when it is high priority; a list is joined with ", " inside brackets.
 */
package com.bilibili.lib.neuron.internal.util

import com.bilibili.lib.foundation.util.toJsonString
import com.bilibili.lib.neuron.internal.model.NeuronEvent

fun brief(event: NeuronEvent): String {
    return "[${print(event)}]"
}

fun brief(events: List<NeuronEvent>): String {
    return events.map { print(it) }.joinToString(", ", "[", "]")
}

private fun print(event: NeuronEvent): String {
    if (event.isHighPriority) {
        return "{${event.mEventId},${event.sn},[${event.mExtend.toJsonString()}],hp}"
    }
    return "{${event.mEventId},${event.sn},[${event.mExtend.toJsonString()}]}"
}

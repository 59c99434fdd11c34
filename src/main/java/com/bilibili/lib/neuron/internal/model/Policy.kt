/*
 * Integer codes for upload policies; policyString names any unknown code "batch".
 */
package com.bilibili.lib.neuron.internal.model

internal const val BATCH = 0
internal const val FORCE = 1
internal const val TIMED = 2

internal fun policyString(policy: Int): String {
    return when (policy) {
        FORCE -> "force"
        TIMED -> "timed"
        else -> "batch"
    }
}

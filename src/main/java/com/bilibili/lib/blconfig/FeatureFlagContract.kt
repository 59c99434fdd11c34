/*
 * A Boolean contract for feature flags, with an extra read whose result is never null.
 */
package com.bilibili.lib.blconfig

interface FeatureFlagContract : Contract<Boolean> {
    fun getWithDefault(key: String, defaultValue: Boolean): Boolean
}

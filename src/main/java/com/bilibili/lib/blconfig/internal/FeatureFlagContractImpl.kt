package com.bilibili.lib.blconfig.internal

import com.bilibili.lib.blconfig.FeatureFlagContract

internal class FeatureFlagContractImpl(source: (String, Boolean) -> Boolean?, worker: TypedWorker, context: TypedContext) :
    TypedContract<Boolean>(
        source,
        worker,
        context,
    ),
    FeatureFlagContract {
    /**
     * A flag with no value gives null here, while getWithDefault falls back to the caller's
     * default.
     */
    override fun get(key: String, defVal: Boolean): Boolean? {
        return source(key, defVal)
    }

    override fun getWithDefault(key: String, defaultValue: Boolean): Boolean {
        return source(key, defaultValue) ?: defaultValue
    }
}

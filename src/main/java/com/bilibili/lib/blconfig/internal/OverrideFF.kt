/*
 * Wraps a real feature-flag contract so that get and getWithDefault consult the user delegate
 * first. Every other member forwards to the real flags unchanged.
 */
package com.bilibili.lib.blconfig.internal

import com.bilibili.lib.blconfig.ConfigManager
import com.bilibili.lib.blconfig.FeatureFlagContract
import kotlinx.coroutines.flow.Flow

/**
 * 包装真实的AB实现。
 * 本包装只针对get进行决策，其余调用直接转发给真实实现：
 * > getWithDefault针对AB返回null也返回指定值（非null）
 */
internal class OverrideFF(private val delegate: ConfigManager.UserDelegate, private val realFF: FeatureFlagContract) :
    FeatureFlagContract {
    override fun getWithDefault(key: String, defaultValue: Boolean): Boolean {
        return if (delegate.fallbackToOrigin) {
            // Example: the delegate gives null and fallbackToOrigin is true, so the real flags
            // decide, say true. With fallbackToOrigin false, the same null yields defaultValue.
            delegate.getAB(key, defaultValue) ?: realFF.getWithDefault(key, defaultValue)
        } else {
            delegate.getAB(key, defaultValue) ?: defaultValue
        }
    }

    override fun get(key: String, defVal: Boolean): Boolean? {
        return if (delegate.fallbackToOrigin) {
            delegate.getAB(key, defVal) ?: realFF.get(key, defVal)
        } else {
            // No fallback, so a null from the delegate is returned as is.
            delegate.getAB(key, defVal)
        }
    }

    /**
     * The delegate is not consulted for async reads.
     */
    override fun getAsync(key: String, defVal: Boolean): Flow<Boolean?> {
        return realFF.getAsync(key, defVal)
    }

    override val versionObservable: Flow<Long>
        get() = realFF.versionObservable
    override val keyObservable: Flow<String>
        get() = realFF.keyObservable
    override val headerName: String
        get() = realFF.headerName

    override fun onVersion(ver: String) {
        realFF.onVersion(ver)
    }

    override fun clear() {
        realFF.clear()
    }

    override val version: Long
        get() = realFF.version
}

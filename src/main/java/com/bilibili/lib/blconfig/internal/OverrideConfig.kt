/*
 * Wraps a real string config contract so that only synchronous get is answered by the user
 * delegate. Version, header, observables, getAsync, onVersion and clear all go straight to the
 * real contract.
 */
package com.bilibili.lib.blconfig.internal

import com.bilibili.lib.blconfig.ConfigManager
import com.bilibili.lib.blconfig.Contract
import kotlinx.coroutines.flow.Flow

internal class OverrideConfig(
    private val delegate: ConfigManager.UserDelegate,
    private val realConfig: Contract<String>
) : Contract<String> {
    /**
     * Async reads bypass the delegate, so they can disagree with get for the same key.
     */
    override fun getAsync(key: String, defVal: String): Flow<String?> {
        return realConfig.getAsync(key, defVal)
    }

    override val headerName: String
        get() = realConfig.headerName
    override val version: Long
        get() = realConfig.version
    override val versionObservable: Flow<Long>
        get() = realConfig.versionObservable
    override val keyObservable: Flow<String>
        get() = realConfig.keyObservable

    override fun onVersion(ver: String) {
        realConfig.onVersion(ver)
    }

    /**
     * With fallbackToOrigin, a null from the delegate falls through to the real config. Without
     * it, the delegate's answer, including null, is final.
     */
    override fun get(key: String, defVal: String): String? {
        return if (delegate.fallbackToOrigin) {
            delegate.getConfig(key, defVal) ?: realConfig.get(key, defVal)
        } else {
            delegate.getConfig(key, defVal)
        }
    }

    override fun clear() {
        realConfig.clear()
    }
}

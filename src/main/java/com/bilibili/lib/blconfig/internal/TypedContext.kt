/*
 * Holds per-data-type state within one environment. It keeps its own data preferences file, whose
 * key changes are published the same way EnvContext publishes common.sp changes. The header and
 * data versions live in the environment-wide preferences, with the built-in asset versions as a
 * fallback. The version publishers filter the env-wide key flow down to this type's key names and
 * re-read the current value on each match.
 */
package com.bilibili.lib.blconfig.internal

import android.content.SharedPreferences
import com.bilibili.lib.blkv.BLKV
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class TypedContext(
    val type: DataType,
    val envContext: EnvContext
) {
    /**
     * Rebuilt on every read from the global prefix, the type's path and the environment label.
     */
    val cdnPrefix get() = "${CommonContext.cdnPrefix}/${type.cdnTypePath}/${envContext.env.label}"
    val dataSp: SharedPreferences by lazy {
        BLKV.getBLSharedPreferences(
            CommonContext.app,
            File(envContext.baseDir, type.dataSpName),
            true,
            type.dataSize
        ).apply {
            registerOnSharedPreferenceChangeListener(_dataListener)
        }
    }
    /**
     * Forwards changed keys of dataSp to keyPublisher and drops null keys, like the env-wide
     * listener.
     */
    private val _dataListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
            GlobalScope.launch {
                keyPublisher.emit(key ?: return@launch)
            }
        }
    val baseSp get() = envContext.envBaseSp
    var headerVersion: Long
        // 优先从SP里取，如果SP里没有（也就是没更新过），就用preBuilt的
        get() {
            // Any negative stored value, including the -1 used for an absent one, counts as not
            // set. Example: stored -1 and built-in 5 gives 5. Stored -1 and no built-in gives -1.
            baseSp.getLong(type.headerVersionNameInSp, -1L).let {
                if (it < 0) {
                    val preBuilt = envContext.preBuiltJson[type.headerVersionNameInSp]
                    if (preBuilt != null) {
                        return preBuilt
                    } else {
                        return -1L
                    }
                }
                return it
            }
        }
        set(value) {
            // Writing here makes the env-wide listener emit this key, which drives
            // getHeaderVersionPublisher.
            baseSp.edit().putLong(type.headerVersionNameInSp, value).apply()
        }

    var dataVersion: String?
        get() {
            // The built-in version is a Long and is converted to a string, e.g. 42 becomes "42".
            return baseSp.getString(type.versionNameInSp, null) ?: run {
                val preBuilt = envContext.preBuiltJson[type.versionNameInSp]
                if (preBuilt != null) {
                    return preBuilt.toString()
                } else {
                    return null
                }
            }
        }
        set(value) {
            baseSp.edit().putString(type.versionNameInSp, value).apply()
        }
    val keyPublisher by lazy {
        // Reading dataSp first opens the file and registers _dataListener before the flow exists.
        dataSp.let { MutableSharedFlow<String>() }
    }

    /**
     * True only when the stored header version is strictly greater than the built-in one. Example:
     * stored 7, built-in 5 gives true. Stored 5, built-in 5 gives false. Neither present gives -1
     * > -1, which is false.
     */
    val useLocalData: Boolean
        get() = baseSp.getLong(type.headerVersionNameInSp, -1L) >
            (envContext.preBuiltJson[type.headerVersionNameInSp] ?: -1L)

    /**
     * Emits a freshly read headerVersion rather than the key, so collectors get the value current
     * at collection time.
     */
    fun getHeaderVersionPublisher(): Flow<Long> {
        return envContext.baseSpKeyPublisher
            .filter { it == type.headerVersionNameInSp }
            .map { headerVersion }
    }

    fun getDataVersionPublisher(): Flow<String?> {
        return envContext.baseSpKeyPublisher
            .filter { it == type.versionNameInSp }
            .map { dataVersion }
    }

    fun clear() {
        // baseSp is shared by every TypedContext of the environment, so this also clears the
        // version entries of the other types.
        baseSp.edit().clear().apply()
        dataSp.edit().clear().apply()
    }
}

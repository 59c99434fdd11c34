/*
 * Sets up per-environment storage and built-in defaults. It creates a "blconfig" directory under
 * env.baseDir and a common.sp preferences file inside it. A change listener on that file forwards
 * each changed key into a shared flow. Three asset files under blconfig/<env.label>/ are parsed
 * lazily on first access: versions, AB data and config. Any exception while reading or parsing one
 * of these files gives an empty map (or null for the AB data), so a missing asset is never fatal.
 */
package com.bilibili.lib.blconfig.internal

import android.content.SharedPreferences
import com.bilibili.lib.blconfig.Env
import com.bilibili.lib.blkv.BLKV
import com.bilibili.lib.foundation.util.closeQuietly
import com.bilibili.lib.foundation.util.sGlobalGson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import okio.buffer
import okio.source

internal class EnvContext(val env: Env) {
    /**
     * The directory is created on first access if it is missing, so files opened under it
     * afterwards have a parent.
     */
    val baseDir by lazy {
        File(env.baseDir, "blconfig").also {
            if (!it.exists()) it.mkdirs()
        }
    }
    /**
     * Each change is emitted in its own coroutine because emit on the shared flow suspends while
     * subscribers are collecting. Null keys are dropped.
     */
    private val _baseListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        GlobalScope.launch {
            baseSpKeyPublisher.emit(key ?: return@launch)
        }
    }
    /**
     * Opened on first use with 8 * 1024 passed as the size argument. The listener is registered
     * once, here, so changes only start being published after this property is first touched.
     */
    val envBaseSp: SharedPreferences by lazy {
        BLKV.getBLSharedPreferences(CommonContext.app, File(baseDir, "common.sp"), true, 8 * 1024).apply {
            registerOnSharedPreferenceChangeListener(_baseListener)
        }
    }
    /**
     * Touching envBaseSp first forces the preferences open and registers the listener before
     * anyone can collect. The flow keeps no replay, so keys changed before a collector subscribes
     * are lost.
     */
    val baseSpKeyPublisher by lazy {
        envBaseSp.let { MutableSharedFlow<String>() }
    }

    /**
     * Maps version key names to built-in version numbers. TypedContext falls back to these when
     * common.sp has no stored value.
     */
    val preBuiltJson by lazy {
        try {
            CommonContext.app.assets.open("blconfig/${env.label}/vers.json").source().buffer().let {
                try {
                    sGlobalGson.fromJson<Map<String, Long>>(
                        it.readUtf8(),
                        object : TypeToken<Map<String, Long>>() {}.type
                    )
                } finally {
                    // Closed in finally, so the source is released even when parsing throws.
                    it.closeQuietly()
                }
            }
        } catch (e: Exception) {
            mapOf<String, Long>()
        }
    }
    val preBuiltAB by lazy {
        try {
            CommonContext.app.assets.open("blconfig/${env.label}/ab.json").bufferedReader().let {
                it.use {
                    sGlobalGson.fromJson<ABBean>(it, object : TypeToken<ABBean>() {}.type)
                }
            }
        } catch (e: Exception) {
            null
        }
    }
    val preBuiltConfig by lazy {
        try {
            CommonContext.app.assets.open("blconfig/${env.label}/config.json").bufferedReader().let {
                it.use {
                    sGlobalGson.fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type)
                }
            }
        } catch (e: Exception) {
            mapOf<String, String>()
        }
    }
}

/*
 * Keeps one ConfigManager per Env label, each exposing string configs and boolean AB flags through
 * contracts built on TypedContract. Each value source checks useLocalData on its own TypedContext.
 * It then reads either that context's dataSp or the prebuilt maps on the shared EnvContext. init
 * only writes the app context and CDN prefix into CommonContext. config() and ab() read
 * userDelegate on every call, so setting or clearing it affects later calls without recreating any
 * manager.
 */
package com.bilibili.lib.blconfig

import android.content.Context
import com.bilibili.lib.blconfig.internal.CommonContext
import com.bilibili.lib.blconfig.internal.DataType
import com.bilibili.lib.blconfig.internal.EnvContext
import com.bilibili.lib.blconfig.internal.FeatureFlagContractImpl
import com.bilibili.lib.blconfig.internal.OverrideConfig
import com.bilibili.lib.blconfig.internal.OverrideFF
import com.bilibili.lib.blconfig.internal.TypedContext
import com.bilibili.lib.blconfig.internal.TypedContract
import com.bilibili.lib.blconfig.internal.TypedWorker

/**
 * 配置与 AB 的入口。本地已更新过（版本新于预置）时读本地数据，否则读预置资源。
 * 设置了 [userDelegate] 时由宿主先行决定取值。
 */
class ConfigManager private constructor(env: Env) {

    interface UserDelegate {
        // 宿主返回 null 时是否再取原值
        val fallbackToOrigin: Boolean

        fun getConfig(key: String, defVal: String): String?

        fun getAB(key: String, defVal: Boolean): Boolean?
    }

    private val envContext = EnvContext(env)

    /**
     * A missing key reads as null here, which TypedContract.get turns into defVal.
     */
    private val realConfig: Contract<String> = TypedContext(DataType.CONFIG, envContext).let { ctx ->
        TypedContract({ key, _ ->
            if (ctx.useLocalData) ctx.dataSp.getString(key, null) else envContext.preBuiltConfig[key]
        }, TypedWorker(ctx), ctx)
    }

    /**
     * A stored entry that is not a Boolean reads as null, as does a missing key or a null
     * preBuiltAB.
     */
    private val realAB: FeatureFlagContract = TypedContext(DataType.AB, envContext).let { ctx ->
        FeatureFlagContractImpl({ key, _ ->
            if (ctx.useLocalData) ctx.dataSp.all[key] as? Boolean else envContext.preBuiltAB?.get(key)
        }, TypedWorker(ctx), ctx)
    }

    fun config(): Contract<String> = userDelegate?.let { OverrideConfig(it, realConfig) } ?: realConfig

    fun ab(): FeatureFlagContract = userDelegate?.let { OverrideFF(it, realAB) } ?: realAB

    companion object {
        private val managers = HashMap<String, ConfigManager>()

        @JvmStatic
        var userDelegate: UserDelegate? = null

        @JvmStatic
        fun init(app: Context, cdnPrefix: String) {
            CommonContext.app = app.applicationContext ?: app
            CommonContext.cdnPrefix = cdnPrefix
        }

        @JvmStatic
        fun of(env: Env): ConfigManager = synchronized(managers) {
            // Keyed by label, so a second Env with the same label gets the first manager, baseDir
            // included; the map lock lets concurrent first calls create only one.
            managers.getOrPut(env.label) { ConfigManager(env) }
        }
    }
}

/*
 * Keeps one shared instance holding the application context and the host Delegate, both set by
 * init. The policy getters forward to the delegate and fall back to the Delegate's own defaults
 * before init, so they never throw; requireDelegate throws IllegalStateException instead.
 * parseArray turns a JSON array into a typed list with the shared Gson.
 */
package com.bilibili.lib.neuron.util

import android.content.Context
import com.bilibili.lib.foundation.util.sGlobalGson
import com.google.gson.reflect.TypeToken
import okhttp3.OkHttpClient

/**
 * 运行时参数：应用身份、网络和上报策略都从宿主的 [Delegate] 读取。
 */
class NeuronRuntimeHelper private constructor() {

    /**
     * 宿主提供的运行时信息。带默认实现的方法是上报策略的配置，宿主可按需覆盖。
     */
    interface Delegate {
        fun getPid(): Int
        fun getBuvid(): String?
        fun getChannel(): String?
        fun getMid(): String?
        fun getAppVersion(): String?
        fun getAppVersionCode(): Int
        fun getNet(): Int
        fun getOid(): String?
        fun getFts(): Long
        fun getFawkesAppKey(): String?
        fun getInternalVersionCode(): Int
        fun getProcessName(): String?
        fun getOkHttpClient(): OkHttpClient?
        fun hasIndependentProcess(): Boolean
        fun muteLog(): Boolean
        fun debug(): Boolean
        fun getLogger(): Logger?
        fun getBuildId(): String?

        // 策略规则 JSON 数组，null 用默认规则
        fun policy(): String? = null
        fun timedHost(): String? = null
        fun customHost(policy: Int): String? = null
        // 秒
        fun pollingInterval(): Long = 5
        fun maxInterval(): Long = 60
        fun batchSize(): Int = 100
        // bytes
        fun packageSize(): Int = 512 * 1024
        fun restrictedPackageSize(): Int = 64 * 1024
        fun batchRecoverSize(): Int = 50
        fun successRate(): Int = 80
        // 秒
        fun timedInterval(): String? = null
    }

    private var delegate: Delegate? = null

    /**
     * Reading this before init throws UninitializedPropertyAccessException, unlike the policy
     * getters.
     */
    lateinit var context: Context
        private set

    val isInitialized: Boolean
        get() = delegate != null

    fun init(context: Context, delegate: Delegate) {
        // Keeps the application context because this singleton lives as long as the process; it
        // falls back to the given context when applicationContext is null.
        this.context = context.applicationContext ?: context
        this.delegate = delegate
    }

    fun requireDelegate(): Delegate = delegate ?: error("Neurons not initialized")

    /**
     * Builds a List-of-cls type token so Gson yields elements of cls rather than generic maps; the
     * result is null whenever Gson returns null, such as for a JSON null.
     */
    fun <T> parseArray(json: String, cls: Class<T>): List<T>? {
        @Suppress("UNCHECKED_CAST")
        return sGlobalGson.fromJson(json, TypeToken.getParameterized(List::class.java, cls).type) as List<T>?
    }

    fun policy(): String? = delegate?.policy()
    fun timedHost(): String? = delegate?.timedHost()
    fun customHost(policy: Int): String? = delegate?.customHost(policy)
    /**
     * Each fallback repeats the matching Delegate default, so change both together to keep
     * behaviour the same before and after init.
     */
    fun pollingInterval(): Long = delegate?.pollingInterval() ?: 5
    fun maxInterval(): Long = delegate?.maxInterval() ?: 60
    fun batchSize(): Int = delegate?.batchSize() ?: 100
    fun packageSize(): Int = delegate?.packageSize() ?: (512 * 1024)
    fun restrictedPackageSize(): Int = delegate?.restrictedPackageSize() ?: (64 * 1024)
    fun batchRecoverSize(): Int = delegate?.batchRecoverSize() ?: 50
    fun successRate(): Int = delegate?.successRate() ?: 80
    fun debug(): Boolean = delegate?.debug() ?: false
    fun timedInterval(): String? = delegate?.timedInterval()

    companion object {
        private val INSTANCE = NeuronRuntimeHelper()

        @JvmStatic
        fun getInstance(): NeuronRuntimeHelper = INSTANCE
    }
}

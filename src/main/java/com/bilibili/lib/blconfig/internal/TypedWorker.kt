/*
 * Turns a pushed version string into a background download. onVersion parses the string and
 * launches update on the IO dispatcher. update passes the version through
 * TypedWorkerFilterCollector, which hands it to fetch. fetch downloads the JSON, rewrites dataSp
 * and then records the version on the TypedContext, or stores the exception in mBlack under that
 * version.
 */
package com.bilibili.lib.blconfig.internal

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 拉取并应用一类数据的新版本：<cdnPrefix>/<version>.json 为 key 到值的 JSON 对象，整体替换本地数据。
 * 拉取失败的版本记入黑名单，不再重试。
 */
internal class TypedWorker(val context: TypedContext) {
    val mBlack = ConcurrentHashMap<Long, Throwable>()

    private val client by lazy { OkHttpClient() }

    fun onVersion(ver: String) {
        // Non-numeric strings are dropped silently: "abc" does nothing, while "42" fetches
        // 42.json.
        val version = ver.toLongOrNull() ?: return
        GlobalScope.launch(Dispatchers.IO) { update(version) }
    }

    suspend fun update(version: Long) {
        flowOf<Any?>(version).collect(TypedWorkerFilterCollector<Long>(FlowCollector {
            fetch((it as Number).toLong())
        }, this))
    }

    private fun fetch(version: Long) {
        try {
            val json = client.newCall(Request.Builder().url("${context.cdnPrefix}/$version.json").build())
                .execute().use {
                    check(it.isSuccessful) { "HTTP ${it.code()}" }
                    it.body()!!.string()
                }
            // LAZILY_PARSED_NUMBER keeps numbers as written, so a 3 is stored as "3" rather than
            // Gson's default "3.0".
            val data: Map<String, Any?> = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create().fromJson(json, object : TypeToken<Map<String, Any?>>() {}.type)
            // Clearing first removes keys that are absent from the new JSON. Booleans stay
            // booleans; everything else, nested objects included, is stored through toString.
            context.dataSp.edit().clear().apply {
                data.forEach { (key, value) ->
                    if (value is Boolean) putBoolean(key, value) else putString(key, value?.toString())
                }
            }.commit()
            // The versions are set only after the commit, so any failure before this point leaves
            // the old versions in place.
            context.dataVersion = version.toString()
            context.headerVersion = version
        } catch (e: Exception) {
            mBlack[version] = e
        }
    }
}

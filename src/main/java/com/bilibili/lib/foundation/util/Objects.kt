/*
 * Helpers that render values, including arrays, as readable strings, and convert objects to and
 * from JSON with Gson.
 */
package com.bilibili.lib.foundation.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Reader
import java.util.Arrays

/**
 * 将[原始类型/类型对象/数组]转为字符串
 */
inline fun Any?.toDeepString(): String {
    if (this == null) {
        return "null"
    }
    // Arrays fall through to the branches below, because an array's own toString prints only its
    // type and hash.
    if (!javaClass.isArray) {
        return toString()
    }

    // Each primitive array needs its own Arrays.toString overload, while object arrays use
    // deepToString so that nested arrays print their contents.
    return when (this) {
        is ByteArray -> Arrays.toString(this)
        is ShortArray -> Arrays.toString(this)
        is IntArray -> Arrays.toString(this)
        is LongArray -> Arrays.toString(this)
        is CharArray -> Arrays.toString(this)
        is FloatArray -> Arrays.toString(this)
        is DoubleArray -> Arrays.toString(this)
        is BooleanArray -> Arrays.toString(this)
        is Array<*> -> Arrays.deepToString(this)
        else -> toString()
    }
}

/**
 * One shared Gson instance, used by toJsonString.
 */
val sGlobalGson = Gson()

/**
 * The anonymous TypeToken subclass keeps the full reified type, so a generic target such as
 * List<Foo> parses into Foo elements.
 */
inline fun <reified T> Gson.parseJson(json: String): T = fromJson<T>(json, object : TypeToken<T>() {}.type)

inline fun <reified T> Gson.parseJson(json: Reader): T = fromJson<T>(json, object : TypeToken<T>() {}.type)

/**
 * 将[Gson]解析的对象在序列化为JSON时，会去除到null字段。
 */
fun Any.toJsonString(): String = sGlobalGson.toJson(this)

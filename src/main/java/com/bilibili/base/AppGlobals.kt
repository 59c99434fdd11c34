/*
 * Keeps global objects by string key in two concurrent maps: one holds ready instances and the
 * other holds suppliers that create an instance lazily. A key sits in at most one map because
 * register and registerSupplier reject keys already present in either. The first get of a supplied
 * key removes the supplier, invokes it, and stores a non-null result in the instance map, so later
 * gets read it directly. Register, registerSupplier, remove, take and clear must run on the main
 * looper thread; otherwise check throws IllegalStateException.
 */
package com.bilibili.base

import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

/**
 * 全局静态变量
 */
internal class AppGlobals {
    private fun <T> createMap(): MutableMap<String, T> = ConcurrentHashMap()

    private val map = createMap<Any>()

    private val suppliers = createMap<() -> Any?>()

    /**
     * If the supplier returns null, nothing is stored and the supplier is already removed, so the
     * next get for that key returns null.
     */
    internal fun get(key: String): Any? {
        return map[key]
                ?: suppliers.remove(key)?.invoke()?.also {
                    MainThread.blockOnMainThread { map[key] = it }
                }
    }

    internal fun contains(key: String) =
            map.containsKey(key) || suppliers.containsKey(key)

    /**
     * A supplied value returned here is not cached, so the key is gone from both maps afterwards.
     */
    internal fun take(key: String): Any? {
        checkThread()
        return map.remove(key)
                ?: suppliers.remove(key)?.invoke()
    }

    @Suppress("UNCHECKED_CAST")
    internal fun <T : Any> byClass(key: Class<T>): T? {
        // Only ready instances are scanned, and the first match in iteration order wins; suppliers
        // are never invoked here.
        for (e in map.values) {
            if (key.isInstance(e)) {
                return e as T
            }
        }
        return null
    }

    internal fun <T : Any> register(key: String?, instance: T) {
        checkThread()
        // For example, a null key with an instance of class a.B becomes "instance.a.B", so a
        // second unnamed B fails checkExists.
        val realKey = key ?: ("instance." + instance.javaClass.name)
        checkExists(realKey)
        map[realKey] = instance
    }

    internal fun remove(key: String) {
        checkThread()
        if (map.remove(key) == null) {
            suppliers.remove(key)
        }
    }

    internal fun <T> registerSupplier(name: String, supplier: () -> T) {
        checkThread()
        checkExists(name)
        suppliers[name] = supplier
    }

    private fun checkThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Should (un)register instance on main thread!" }
    }

    private fun checkExists(key: String) {
        val instance = map[key] ?: suppliers[key]
        check(instance == null) {
            "Instance with key '$key' has already exists: $instance!"
        }
    }

    fun clear() {
        checkThread()
        map.clear()
        suppliers.clear()
    }
}

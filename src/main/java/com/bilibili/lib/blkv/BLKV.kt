/*
 * Hands out one BLSharedPreferences per file, keyed by canonical path so that different spellings
 * of the same file share an instance.
 */
package com.bilibili.lib.blkv

import android.content.Context
import android.content.SharedPreferences
import com.bilibili.lib.blkv.internal.kv.BLSharedPreferences
import java.io.File

/**
 * 基于内存映射文件的 SharedPreferences。同一文件在进程内共用一个实例；multiProcess 时读写加文件锁。
 */
object BLKV {
    private val instances = HashMap<String, SharedPreferences>()

    @JvmStatic
    fun getBLSharedPreferences(context: Context, file: File, multiProcess: Boolean, size: Int): SharedPreferences {
        return synchronized(instances) {
            // Only the first call for a path uses multiProcess and size; later calls get that
            // instance unchanged.
            instances.getOrPut(file.canonicalPath) { BLSharedPreferences(file, multiProcess, size) }
        }
    }
}

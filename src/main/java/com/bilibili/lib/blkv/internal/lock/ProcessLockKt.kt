@file:JvmName("ProcessLockKt")

package com.bilibili.lib.blkv.internal.lock

import com.bilibili.lib.blkv.MapFile
import java.io.IOException

fun MapFile.createProcessLock(multiProcess: Boolean): ReadWriteLockLike {
    return ReentrantProcessLock(
        if (multiProcess) {
            object : ProcessLockLike {

                override fun tryLock(shared: Boolean): ProcessLockHandle? {
                    // Covers the whole file from offset 0; a null result is passed through as
                    // null.
                    return this@createProcessLock.tryLock(0L, Long.MAX_VALUE, shared)?.let {
                        ProcessLockHandle.createByFileLock(it)
                    }
                }

                override fun lock(shared: Boolean): ProcessLockHandle {
                    return ProcessLockHandle.createByFileLock(
                        this@createProcessLock.lock(0L, Long.MAX_VALUE, shared)
                    )
                }
            }
        } else {
            ProcessLockLike.STUB
        }
    )
}

/**
 * Close failures are only printed, so block's result or exception reaches the caller.
 */
inline fun <T> ProcessLockHandle.into(block: (ProcessLockHandle) -> T): T {
    try {
        return block(this)
    } finally {
        try {
            close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

/*
 * Builds the process-wide half of the lock. ProcessLockLike takes a whole-file lock on a MapFile
 * and returns a handle that releases it. ReentrantProcessLock counts shared and exclusive holds on
 * top of it, so one handle at most is open: it takes the lock on the first hold, swaps it when
 * upgrading or downgrading, and closes it on the last release. createProcessLock chooses the
 * file-lock backend or the no-op STUB, and into closes a handle after running a block.
 */
package com.bilibili.lib.blkv.internal.lock

import com.bilibili.lib.blkv.MapFile
import java.io.Closeable
import java.io.IOException
import java.nio.channels.FileLock

/**
 * 进程锁：shared 为共享锁。
 */
interface ProcessLockLike {
    fun tryLock(shared: Boolean): ProcessLockHandle?
    fun lock(shared: Boolean): ProcessLockHandle

    companion object {
        // 单进程使用时不加进程锁
        val STUB: ProcessLockLike = object : ProcessLockLike {
            // STUB hands out the same no-op handle every time, so every tryLock succeeds and every
            // close does nothing.
            private val handle = object : ProcessLockHandle {
                override fun close() {}
            }

            override fun tryLock(shared: Boolean): ProcessLockHandle = handle
            override fun lock(shared: Boolean): ProcessLockHandle = handle
        }
    }
}

interface ProcessLockHandle : Closeable {
    companion object {
        fun createByFileLock(lock: FileLock): ProcessLockHandle = object : ProcessLockHandle {
            override fun close() {
                lock.release()
            }
        }
    }
}

/**
 * 可重入的进程锁：首次加锁时取得进程锁，全部释放时放开。持有共享锁时再要独占锁，先放开再重新加锁。
 */
class ReentrantProcessLock(private val lock: ProcessLockLike) : ReadWriteLockLike {
    /**
     * handle is the single open process lock: shared while only shared holds exist, exclusive once
     * any exclusive hold exists. shared and exclusive count holds, not threads.
     */
    private var handle: ProcessLockHandle? = null
    private var shared = 0
    private var exclusive = 0

    /**
     * Every public method synchronizes on this object, so the counts and the handle always change
     * together.
     */
    @Synchronized
    override fun lock(inclusive: Boolean) {
        acquire(inclusive) { lock.lock(it) }
    }

    @Synchronized
    override fun tryLock(inclusive: Boolean): Boolean {
        return acquire(inclusive) { lock.tryLock(it) }
    }

    private inline fun acquire(inclusive: Boolean, take: (Boolean) -> ProcessLockHandle?): Boolean {
        if (inclusive) {
            // Only the first hold of either kind takes a lock. A shared request made under an
            // exclusive hold only counts up. A failed take returns false before shared is
            // incremented.
            if (shared + exclusive == 0) handle = take(true) ?: return false
            shared++
        } else {
            // Upgrade: the shared handle is closed before the exclusive one is taken. If the take
            // fails, a blocking shared lock is taken again so the remaining shared holds keep a
            // lock, and with no old handle, handle stays null.
            if (exclusive == 0) {
                val old = handle
                old?.into { }
                handle = take(false) ?: run {
                    handle = if (old != null) lock.lock(true) else null
                    return false
                }
            }
            exclusive++
        }
        return true
    }

    @Synchronized
    override fun unlock(inclusive: Boolean) {
        if (inclusive) {
            // check throws IllegalStateException when no matching hold is left to release.
            check(shared > 0) { "Not locked" }
            shared--
        } else {
            check(exclusive > 0) { "Not locked" }
            exclusive--
            if (exclusive == 0 && shared > 0) {
                handle?.into { }
                handle = lock.lock(true)
            }
        }
        // Once both counts reach zero, the handle is closed and cleared, so the next lock starts
        // with nothing open.
        if (shared + exclusive == 0) {
            handle?.into { }
            handle = null
        }
    }

    @Synchronized
    override fun holdsLock(inclusive: Boolean): Boolean {
        return if (inclusive) shared + exclusive > 0 else exclusive > 0
    }
}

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
            // Only IOException is caught. Any other exception thrown by close propagates and takes
            // the place of block's exception.
            e.printStackTrace()
        }
    }
}

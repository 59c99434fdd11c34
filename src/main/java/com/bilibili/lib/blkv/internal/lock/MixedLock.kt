/*
 * Joins a thread-level and a process-level ReadWriteLockLike into one lock, whose sessions step
 * between MixedLockState levels. lock returns a session that already holds the requested level,
 * and closing the session drops it to NO_LOCK. asLockLike adapts a ReentrantReadWriteLock for the
 * thread side. intoWithWarn and closeWithWarn end a session without letting an IOException from
 * close escape.
 */
package com.bilibili.lib.blkv.internal.lock

import com.bilibili.lib.blkv.internal.LOGGER
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * 线程锁加进程锁。加锁时先线程锁后进程锁，解锁时相反。
 */
class MixedLock(private val threadLock: ReadWriteLockLike, private val processLock: ReadWriteLockLike) {

    fun lock(exclusive: Boolean): MixedLockSession {
        return MixedLockSession().also {
            it.moveTo(if (exclusive) MixedLockState.EXCLUSIVE_LOCK else MixedLockState.INCLUSIVE_LOCK)
        }
    }

    /**
     * state belongs to each session. Sessions from different callers compete only through the
     * shared threadLock and processLock.
     */
    inner class MixedLockSession : Closeable {
        private var state = MixedLockState.NO_LOCK

        internal fun moveTo(next: MixedLockState) {
            // Levels are compared by enum ordinal, so the order of the MixedLockState entries
            // decides the branch. Moving up takes the thread side first, and moving down releases
            // the process side first, so the process lock is only held inside the thread lock.
            if (next.ordinal > state.ordinal) {
                state.moveTo(next, threadLock)
                state.moveTo(next, processLock)
            } else {
                state.moveTo(next, processLock)
                state.moveTo(next, threadLock)
            }
            // state changes only after both moves return, so a throwing move leaves the session at
            // its old level.
            state = next
        }

        override fun close() {
            moveTo(MixedLockState.NO_LOCK)
        }
    }
}

fun ReentrantReadWriteLock.asLockLike(): ReadWriteLockLike {
    val lock = this
    return object : ReadWriteLockLike {

        /**
         * Inclusive maps to the shared read lock, exclusive to the write lock.
         */
        override fun lock(inclusive: Boolean) {
            if (inclusive) {
                lock.readLock().lock()
            } else {
                lock.writeLock().lock()
            }
        }

        /**
         * The library's tryLock returns false at once when the lock is taken, without waiting.
         */
        override fun tryLock(inclusive: Boolean): Boolean {
            return if (inclusive) {
                lock.readLock().tryLock()
            } else {
                lock.writeLock().tryLock()
            }
        }

        /**
         * Unlocking a side that the current thread does not hold makes ReentrantReadWriteLock
         * throw IllegalMonitorStateException.
         */
        override fun unlock(inclusive: Boolean) {
            if (inclusive) {
                lock.readLock().unlock()
            } else {
                lock.writeLock().unlock()
            }
        }

        override fun holdsLock(inclusive: Boolean): Boolean {
            return if (inclusive) {
                // Holding the write lock also counts as holding the inclusive lock.
                lock.writeHoldCount + lock.readHoldCount > 0
            } else {
                lock.isWriteLockedByCurrentThread
            }
        }
    }
}

/**
 * The session is closed even when block throws. An IOException from close is logged and swallowed,
 * so it never replaces block's result or exception.
 */
inline fun <R> MixedLock.MixedLockSession.intoWithWarn(block: (MixedLock.MixedLockSession) -> R): R {
    try {
        return block(this)
    } finally {
        closeWithWarn()
    }
}

/**
 * Only IOException is caught, so any other exception from close still reaches the caller.
 */
fun MixedLock.MixedLockSession.closeWithWarn() {
    try {
        close()
    } catch (e: IOException) {
        LOGGER.w(e, "Close lock session failed.")
    }
}

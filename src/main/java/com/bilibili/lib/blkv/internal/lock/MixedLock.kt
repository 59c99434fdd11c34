package com.bilibili.lib.blkv.internal.lock

import java.io.Closeable

/**
 * 线程锁加进程锁。加锁时先线程锁后进程锁，解锁时相反。
 */
class MixedLock(private val threadLock: ReadWriteLockLike, private val processLock: ReadWriteLockLike) {

    fun lock(exclusive: Boolean): MixedLockSession {
        return MixedLockSession().also {
            it.moveTo(if (exclusive) MixedLockState.EXCLUSIVE_LOCK else MixedLockState.INCLUSIVE_LOCK)
        }
    }

    inner class MixedLockSession : Closeable {
        private var state = MixedLockState.NO_LOCK

        internal fun moveTo(next: MixedLockState) {
            if (next.ordinal > state.ordinal) {
                state.moveTo(next, threadLock)
                state.moveTo(next, processLock)
            } else {
                state.moveTo(next, processLock)
                state.moveTo(next, threadLock)
            }
            state = next
        }

        override fun close() {
            moveTo(MixedLockState.NO_LOCK)
        }
    }
}

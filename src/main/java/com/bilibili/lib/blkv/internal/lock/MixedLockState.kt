/*
 * Drives a ReadWriteLockLike between no hold, an inclusive hold (lock(true)) and an exclusive hold
 * (lock(false)); the caller keeps the current state and calls moveTo on it, and moving to the same
 * state does nothing.
 */
package com.bilibili.lib.blkv.internal.lock

internal enum class MixedLockState {
    NO_LOCK {
        override fun moveTo(state: MixedLockState, lock: ReadWriteLockLike) {
            when (state) {
                INCLUSIVE_LOCK ->
                    lock.lock(true)
                EXCLUSIVE_LOCK ->
                    lock.lock(false)
                else -> {}
            }
        }
    },
    INCLUSIVE_LOCK {
        override fun moveTo(state: MixedLockState, lock: ReadWriteLockLike) {
            when (state) {
                NO_LOCK ->
                    lock.unlock(true)
                // Upgrading drops the inclusive hold first, so another holder may take the lock in
                // between.
                EXCLUSIVE_LOCK -> {
                    lock.unlock(true)
                    lock.lock(false)
                }
                else -> {}
            }
        }
    },
    EXCLUSIVE_LOCK {
        override fun moveTo(state: MixedLockState, lock: ReadWriteLockLike) {
            when (state) {
                NO_LOCK ->
                    lock.unlock(false)
                // Downgrading takes the inclusive hold before dropping the exclusive one, so
                // neither hold is missing at any point.
                INCLUSIVE_LOCK -> {
                    lock.lock(true)
                    lock.unlock(false)
                }
                else -> {}
            }
        }
    },
    ;

    abstract fun moveTo(state: MixedLockState, lock: ReadWriteLockLike)
}

/*
 * Lock contract that MixedLock drives on both its thread side and its process side.
 */
package com.bilibili.lib.blkv.internal.lock

/**
 * 读写锁：inclusive 为共享（读）锁，否则为独占（写）锁。
 */
interface ReadWriteLockLike {
    fun lock(inclusive: Boolean)
    fun tryLock(inclusive: Boolean): Boolean
    fun unlock(inclusive: Boolean)
    fun holdsLock(inclusive: Boolean): Boolean
}

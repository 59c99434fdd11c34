/*
 * Runs a block on the main thread and makes the caller wait until it has finished, running it
 * inline when the caller is already there.
 */
package com.bilibili.base

import android.os.Looper
import java.util.concurrent.CountDownLatch

/**
 * 主线程工具
 */
object MainThread {

    /**
     * 在主线程执行 block 并等待其完成；当前已是主线程时直接执行。
     */
    fun blockOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
            return
        }
        val latch = CountDownLatch(1)
        BiliContext.getMainHandler().post {
            try {
                block()
            } finally {
                // Counting down in finally releases the waiting thread even if block throws.
                latch.countDown()
            }
        }
        latch.await()
    }
}

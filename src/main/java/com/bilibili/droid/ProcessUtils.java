/*
 * Lists every live thread in the process by climbing to the root ThreadGroup and enumerating it
 * recursively.
 */
package com.bilibili.droid;

import java.util.Arrays;

/**
 * 进程相关工具
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * 当前进程中所有存活的线程。
     */
    public static Thread[] getAllThreads() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] threads = new Thread[root.activeCount() + 8];
        int count;
        // enumerate drops threads that don't fit, so a full array is retried at double the size
        // until a slot is left over.
        while ((count = root.enumerate(threads, true)) == threads.length) {
            threads = new Thread[threads.length * 2];
        }
        return Arrays.copyOf(threads, count);
    }
}

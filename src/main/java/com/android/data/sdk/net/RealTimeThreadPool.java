/*
 * Process-wide singleton that lazily creates one ThreadPoolExecutor, sized either by an explicit
 * init or by the ConstantSize defaults on the first execute.
 */
package com.android.data.sdk.net;

import com.android.data.sdk.constant.ConstantSize;
import com.android.data.sdk.constant.ConstantTime;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The data SDK's worker pool. The first init sizes it; later inits keep the running pool.
 */
public class RealTimeThreadPool {

    private static volatile RealTimeThreadPool instance;
    private ThreadPoolExecutor executor;

    private RealTimeThreadPool() {
    }

    public static RealTimeThreadPool getInstance() {
        if (instance == null) {
            synchronized (RealTimeThreadPool.class) {
                if (instance == null) {
                    // Double-checked locking on the class; the volatile field makes the finished
                    // instance visible to other threads.
                    instance = new RealTimeThreadPool();
                }
            }
        }
        return instance;
    }

    /**
     * @param keepAliveTime milliseconds an idle thread above the core size is kept
     */
    public synchronized void init(int coreSize, int maxSize, long keepAliveTime) {
        if (executor == null) {
            // Math.max keeps maxSize at least coreSize, which ThreadPoolExecutor requires. With
            // the unbounded queue, tasks wait once coreSize threads are busy, so for a coreSize
            // above zero no more than coreSize threads are started.
            executor = new ThreadPoolExecutor(coreSize, Math.max(coreSize, maxSize), keepAliveTime,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    public void execute(Runnable runnable) {
        if (executor == null) {
            // init checks again under its lock, so a pool sized by an earlier init is kept.
            init(ConstantSize.DEFAULT_CORE_THREAD_POOL_SIZE, ConstantSize.DEFAULT_MAX_THREAD_POOL_SIZE,
                    ConstantTime.DEFAULT_THREAD_POOL_KEEP_ALIVE_TIME);
        }
        executor.execute(runnable);
    }
}

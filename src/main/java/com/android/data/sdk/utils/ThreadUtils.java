/*
 * Gives a lazily created singleton that hands runnables to the main thread, to a shared worker
 * pool, or to a Handler on the caller's own looper.
 */
package com.android.data.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.android.data.sdk.net.RealTimeThreadPool;

public class ThreadUtils {

    /**
     * The volatile field makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile ThreadUtils sInstance;

    private ThreadUtils() {
    }

    public static ThreadUtils getInstance() {
        if (sInstance == null) {
            synchronized (ThreadUtils.class) {
                if (sInstance == null) {
                    sInstance = new ThreadUtils();
                }
            }
        }
        return sInstance;
    }

    public void postUI(Runnable runnable) {
        // A fresh Handler is built on each call, and it posts to the main looper whichever thread
        // calls it.
        Handler handler = new Handler(Looper.getMainLooper());
        post(handler, runnable);
    }

    public void postWorker(final Runnable runnable) {
        RealTimeThreadPool.getInstance().execute(runnable);
    }

    /**
     * 在当前线程上创建 looper 并构建 Handler
     * <p>
     * 注意：不会调用 Looper.loop()，当前线程需自行运行 looper，post 的任务才会执行
     *
     * @return 返回Handler，外部可以用该返回值执行post多次
     */
    public Handler warm() {
        //当前线程没有 looper 时才创建
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        return new Handler(Looper.myLooper());
    }

    public void post(Handler handler, Runnable runnable) {
        // A null handler or runnable is silently ignored.
        if (handler != null && runnable != null) {
            handler.post(runnable);
        }
    }

}

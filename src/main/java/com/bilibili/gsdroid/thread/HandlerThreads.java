/*
 * Keeps four lazily created Handlers in a shared array, indexed by thread number, and routes
 * runnables to them by that index. Index 0 is bound to the main looper. Each other index gets its
 * own HandlerThread, started on first lookup. runOn and runOnBlocking run the task inline when the
 * caller is already on the target looper and post it otherwise; runOnBlocking then waits on a
 * latch.
 */
package com.bilibili.gsdroid.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Numbered handler threads: 0 is the main thread, 1 to 3 are background threads started on first
 * use.
 */
public final class HandlerThreads {
    public static final int THREAD_UI = 0;

    private static final Handler[] sHandlers = new Handler[4];

    private HandlerThreads() {
    }

    /**
     * Callers must pass 0 to 3; any other index throws ArrayIndexOutOfBoundsException. getLooper
     * blocks until the new thread has prepared its looper, and synchronized makes sure each slot
     * is created only once.
     */
    private static synchronized Handler handler(int thread) {
        if (sHandlers[thread] == null) {
            if (thread == THREAD_UI) {
                sHandlers[thread] = new Handler(Looper.getMainLooper());
            } else {
                HandlerThread handlerThread = new HandlerThread("HandlerThreads-" + thread);
                handlerThread.start();
                sHandlers[thread] = new Handler(handlerThread.getLooper());
            }
        }
        return sHandlers[thread];
    }

    /**
     * Runs at once when already on that thread, else posts.
     */
    public static void runOn(int thread, Runnable runnable) {
        Handler handler = handler(thread);
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void postDelayed(int thread, Runnable runnable, long delayMillis) {
        handler(thread).postDelayed(runnable, delayMillis);
    }

    /**
     * Runs on that thread and waits until the runnable has finished.
     */
    public static void runOnBlocking(int thread, final Runnable runnable) {
        Handler handler = handler(thread);
        // Running inline here avoids a deadlock: posting to the caller's own looper and then
        // waiting would never let the runnable run.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early while the posted runnable may still run later; the
            // flag is restored for the caller.
            Thread.currentThread().interrupt();
        }
    }
}

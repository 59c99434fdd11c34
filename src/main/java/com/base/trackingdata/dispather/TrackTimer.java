/*
 * Runs one callback repeatedly on a single daemon thread, waiting the full interval between the
 * end of one run and the start of the next. Nothing runs until start() is called with a positive
 * interval; after that, setInterval with a different positive value cancels the pending schedule
 * and schedules again. For example, with interval 30000 the first callback fires 30 seconds after
 * start().
 */
package com.base.trackingdata.dispather;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定时器：按 interval(毫秒) 周期回调，用于批量上报；运行中修改 interval 会按新的周期重新计时
 */
public class TrackTimer {

    private static TrackTimer trackTimer;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "TrackTimer");
        thread.setDaemon(true);
        return thread;
    });
    private TrackLooperCallback callback;
    private long interval;
    private ScheduledFuture<?> future;

    public interface TrackLooperCallback {
        void onCallback();
    }

    public static synchronized TrackTimer getInstance() {
        if (trackTimer == null) {
            trackTimer = new TrackTimer();
        }
        return trackTimer;
    }

    public synchronized TrackTimer setCallback(TrackLooperCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Zero, negative or unchanged values are ignored, and start() is re-run only when a schedule
     * already exists.
     */
    public synchronized TrackTimer setInterval(long interval) {
        if (interval > 0 && interval != this.interval) {
            this.interval = interval;
            if (future != null) {
                start();
            }
        }
        return this;
    }

    public synchronized void start() {
        // cancel(false) lets a callback that is already running finish instead of interrupting it.
        if (future != null) {
            future.cancel(false);
        }
        if (interval <= 0) {
            return;
        }
        future = executor.scheduleWithFixedDelay(() -> {
            // Reading callback once into a local keeps a concurrent setCallback(null) from landing
            // between the check and the call.
            TrackLooperCallback cb = callback;
            if (cb != null) {
                // Throwables are swallowed because the executor never runs a scheduled task again
                // after it throws.
                try {
                    cb.onCallback();
                } catch (Throwable e) {
                }
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }
}

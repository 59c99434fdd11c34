/*
 * Wraps the caller's callback for the permission request flow: outcomes are delivered on the main
 * thread and each success or failure is logged through CalendarReminderTracker. The callback gets
 * a fixed failure message with the same code, and the original message goes only to tracking.
 */
package com.gs.general.calendar.callback;

import android.os.Handler;
import android.os.Looper;

import com.gs.general.base.mvp.ICallback;
import com.gs.general.calendar.CalendarReminderTracker;

public class CalendarPermissionCallbackWrapper<T> implements ICallback<T> {
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ICallback<T> callback;
    private String course;
    public CalendarPermissionCallbackWrapper(String course,ICallback<T> callback) {
        this.callback = callback;
        this.course = course;
    }

    @Override
    public void onSuccess(final T data) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        }
        // Tracking runs even when no callback was supplied, and from a background thread it can
        // run before the posted delivery.
        CalendarReminderTracker.trackPermissionSuccess(course);
    }

    @Override
    public void onFailure(String msg, final int code) {
        final String tips = "未开启日历权限";
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(tips, code);
                }
            });
        }
        CalendarReminderTracker.trackPermissionFail(course ,msg , code);
    }

    @Override
    public void onComplete() {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete();
                }
            });
        }
    }

    /**
     * Runs inline on the main thread, otherwise posts to the handler bound to the main looper.
     */
    public static void post(Runnable runnable) {
        if (Looper.myLooper() == mainHandler.getLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}

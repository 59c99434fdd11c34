/*
 * Wraps a permission-check callback so each result reaches the caller on the main thread and the
 * check outcome is logged through CalendarReminderTracker. The two-argument onSuccess delivers the
 * data and then tracks the grant result. A failure replaces the message with a fixed text and
 * keeps the code, and the original message goes only to tracking.
 */
package com.gs.general.calendar.callback;

import android.os.Handler;
import android.os.Looper;

import com.gs.general.base.mvp.ICallback;
import com.gs.general.calendar.CalendarReminderTracker;

public class CalendarCheckCallbackWrapper<T> implements ICallback<T> {
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ICallback<T> callback;
    private String course;
    public CalendarCheckCallbackWrapper(String course, ICallback<T> callback) {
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
    }

    /**
     * Only this form tracks the result; the one-argument onSuccess just delivers.
     */
    public void onSuccess(final T data , final int result) {
        onSuccess(data);
        CalendarReminderTracker.trackPermissionCheck(course,result);
    }

    @Override
    public void onFailure(String msg, final int code) {
        final String tips = "查询日历权限失败";
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(tips, code);
                }
            });
        }
        CalendarReminderTracker.trackPermissionCheckFail(course , msg , code);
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
     * On the main looper the task runs before this returns; from any other thread it is queued to
     * the main looper and runs later.
     */
    public static void post(Runnable runnable) {
        if (Looper.myLooper() == mainHandler.getLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}

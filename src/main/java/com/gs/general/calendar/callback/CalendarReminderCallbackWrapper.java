/*
 * Wraps the caller's callback for adding a calendar reminder, delivering results on the main
 * thread and logging each one with trackAddReminderResult. Success is logged as status 1 with an
 * empty message and code 0. Failure is logged as status 0 with the original message and code,
 * while the caller receives a fixed message and that code.
 */
package com.gs.general.calendar.callback;

import android.os.Handler;
import android.os.Looper;

import com.gs.general.base.mvp.ICallback;
import com.gs.general.calendar.CalendarReminderTracker;

public class CalendarReminderCallbackWrapper<T> implements ICallback<T> {
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ICallback<T> callback;
    private String course;
    public CalendarReminderCallbackWrapper(String course,ICallback<T> callback) {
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
        CalendarReminderTracker.trackAddReminderResult(course,1,"",0);
    }

    @Override
    public void onFailure(String msg, final int code) {
        final String tips = "日程添加失败";
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(tips, code);
                }
            });
        }
        CalendarReminderTracker.trackAddReminderResult(course,0,msg,code);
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
     * Besides the wrapper's own callbacks, the manager calls this directly to show its settings
     * dialog on the main thread; on the main thread it runs before returning.
     */
    public static void post(Runnable runnable) {
        if (Looper.myLooper() == mainHandler.getLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}

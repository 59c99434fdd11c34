package com.obratix.android.uo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 在主线程弹出 Toast
 */
public class ToastUtil {
    /**
     * A null context is ignored without error. Posting to the main looper lets callers on any
     * thread show the toast, and the Toast itself is built with the application context.
     */
    public static void showToast(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }
}

/*
 * Shows a short toast from any thread, posting to the main looper when called off it; a null
 * Context does nothing.
 */
package com.bilibili.droid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具：在主线程弹出短 Toast。
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void showToastShort(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        // Uses the application context when there is one, so the pending toast does not hold the
        // caller's Activity.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
        }
    }
}

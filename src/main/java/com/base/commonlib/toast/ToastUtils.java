/*
 * Posts a short toast onto the main looper, using the context that DeviceUtil holds, so any thread
 * can call showToast.
 */
package com.base.commonlib.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.base.commonlib.device.DeviceUtil;

/**
 * Shows a short toast on the main thread with the application context kept by DeviceUtil.
 */
public class ToastUtils {

    public static void showToast(final String msg) {
        final Context context = DeviceUtil.getInstance().getContext();
        // When DeviceUtil has no context yet, the call returns quietly and no toast appears.
        if (context == null) {
            return;
        }
        // Toast must be created on a looper thread, so the work is posted to the main looper
        // rather than run on the caller's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

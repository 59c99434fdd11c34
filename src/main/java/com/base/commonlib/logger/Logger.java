/*
 * Static wrappers over android.util.Log that write info, debug and error lines under one fixed
 * tag.
 */
package com.base.commonlib.logger;

import android.util.Log;

/**
 * commonlib 的日志输出
 */
public class Logger {
    private static final String TAG = "commonlib";

    public static void i(String msg) {
        // String.valueOf makes a null message print as the text "null" instead of passing null to
        // Log.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

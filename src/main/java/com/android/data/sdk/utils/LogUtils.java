/*
 * Thin static wrapper over android.util.Log that tags messages DataSDK unless a tag is given.
 */
package com.android.data.sdk.utils;

import android.util.Log;

/**
 * The data SDK's logger.
 */
public class LogUtils {
    private static final String TAG = "DataSDK";

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void printExceptionStackTrace(Exception e) {
        printThrowable(e);
    }

    public static void printThrowable(Throwable t) {
        // The stack trace goes into the same error entry through Log's throwable overload.
        Log.e(TAG, String.valueOf(t), t);
    }
}

package com.obratix.android.uo.utils;

import android.util.Log;

/**
 * UO SDK 日志
 */
public class LogUtils {
    private static final String TAG = "UOSDK";

    public static void v(String msg) {
        // String.valueOf turns a null message into the text "null", so a null message still
        // produces a log line.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + " " + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }

    public static void printExceptionStackTrace(Throwable t) {
        // Passes the throwable as the third argument so that its stack trace is logged with it.
        Log.e(TAG, String.valueOf(t), t);
    }
}

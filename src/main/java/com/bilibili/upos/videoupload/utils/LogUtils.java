/*
 * Writes info and error messages to Android's Log under the single tag upos, so all upload logs
 * can be filtered together.
 */
package com.bilibili.upos.videoupload.utils;

import android.util.Log;

/**
 * 上传模块日志
 */
public final class LogUtils {

    private static final String TAG = "upos";

    private LogUtils() {
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}

/*
 * Three fixed choices for where a callback is delivered.
 */
package com.android.data.sdk.domain.model;

/**
 * The thread a network callback runs on: the main thread, the worker that made the call, or the
 * caller's own looper.
 */
public enum RuntimeThread {
    MAIN, EXECUTOR, CALLER
}

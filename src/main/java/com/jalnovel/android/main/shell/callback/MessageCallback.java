/*
 * Single-method callback that receives one event as a plain String.
 */
package com.jalnovel.android.main.shell.callback;

public interface MessageCallback {
    void onEvent(String message);
}

/*
 * Interface a caller implements to learn which of two exit outcomes happened.
 */
package com.jalnovel.android.main.shell.callback;

public interface ExiterListener {
    void onExit();

    void onNo3rdExiterProvide();
}

/*
 * Gives empty onExit and onUserCenterClosed bodies, so subclasses implement only the remaining
 * UserListener callbacks.
 */
package com.jalnovel.android.main.shell.callback;

public abstract class UserStatusListener implements UserListener {

    @Override
    public void onExit() {
    }

    @Override
    public void onUserCenterClosed(boolean isDot) {
    }
}

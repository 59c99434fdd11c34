/*
 * One-method listener interface; the SDK passes the signal Bundle to onSignal.
 */
package com.android.data.sdk.domain.interfaces;

import android.os.Bundle;

/**
 * 安全踢下线监听: receives Bundle{"signal": json} when a heartbeat reply carries a signal for this user.
 */
public interface XSignalCallback {
    void onSignal(Bundle data);
}

/*
 * Two-way result callback: onSuccess receives a Bundle and onFailed a JalnoVelError.
 */
package com.jalnovel.android.baselib.callback;

import android.os.Bundle;

import com.jalnovel.android.baselib.model.JalnoVelError;

/**
 * 通用异步结果回调
 */
public interface JalnoVelListener {
    void onSuccess(Bundle bundle);

    void onFailed(JalnoVelError error);
}

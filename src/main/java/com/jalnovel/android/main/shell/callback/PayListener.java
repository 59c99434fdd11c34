/*
 * Payment outcome callback: a PayResult holding both trade numbers on success, or a JalnoVelError
 * on failure.
 */
package com.jalnovel.android.main.shell.callback;

import com.jalnovel.android.baselib.model.JalnoVelError;
import com.jalnovel.android.main.shell.model.PayResult;

public interface PayListener {
    void onSuccess(PayResult payResult);

    void onFailed(JalnoVelError error);
}

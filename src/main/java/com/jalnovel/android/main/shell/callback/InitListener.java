/*
 * Init result callback: onSuccess carries no data, onFailed carries a JalnoVelError.
 */
package com.jalnovel.android.main.shell.callback;

import com.jalnovel.android.baselib.model.JalnoVelError;

public interface InitListener {
    void onSuccess();

    void onFailed(JalnoVelError error);
}

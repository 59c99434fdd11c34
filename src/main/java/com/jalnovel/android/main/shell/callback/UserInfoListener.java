/*
 * User-info query callback that yields a User on success or a JalnoVelError on failure.
 */
package com.jalnovel.android.main.shell.callback;

import com.jalnovel.android.baselib.model.JalnoVelError;
import com.jalnovel.android.main.shell.model.User;

public interface UserInfoListener {
    void onSuccess(User user);

    void onFailed(JalnoVelError error);
}

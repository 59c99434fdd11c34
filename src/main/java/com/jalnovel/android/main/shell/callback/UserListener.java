/*
 * Account-state callbacks for the game: only login success and upgrade carry a User, only login
 * failure carries an error, and closing the user center reports an isDot flag.
 */
package com.jalnovel.android.main.shell.callback;

import com.jalnovel.android.baselib.model.JalnoVelError;
import com.jalnovel.android.main.shell.model.User;

public interface UserListener {
    void onLoginSuccess(User user);

    void onLoginFailed(JalnoVelError error);

    void onUserUpgrade(User user);

    void onSwitchAccount();

    void onLogout();

    void onAccountInvalid();

    void onExit();

    void onUserCenterClosed(boolean isDot);
}

package com.obratix.android.uo.shell.callback;

import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.shell.model.ObraTixError;
import com.jalnovel.android.main.shell.model.User;

public interface UserStatusListener {

    /**
     * 登录事件回调
     */
    void onLoginSuccess(UserParam userParam);

    /**
     * Failure counterpart of onLoginSuccess. Its codes, such as LOGIN_CANCELLED, are defined in
     * ObraTixError.
     */
    void onLoginFailed(ObraTixError error);

    /**
     * 账户升级回调
     */
    void onUserUpgrade(User user);

    /**
     * 切换帐号回调
     */
    void onSwitchAccount();

    void onLogout();

    void onAccountInvalid();
}

package com.obratix.android.uo.shell.callback;

import com.obratix.android.uo.shell.model.ObraTixError;
import com.jalnovel.android.main.shell.model.User;

public interface UserInfoListener {

    /**
     * Delivers the User on success. Failures arrive as a ObraTixError.
     */
    void onSuccess(User userData);

    void onFailed(ObraTixError error);
}

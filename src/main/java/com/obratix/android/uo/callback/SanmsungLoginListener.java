package com.obratix.android.uo.callback;

import android.os.Bundle;

import com.obratix.android.uo.shell.model.ObraTixError;

/**
 * Login result callback: a result Bundle on success, an ObraTixError on failure.
 */
public interface SanmsungLoginListener {
    void onLoginSuccess(Bundle bundle);

    void onLoginFailed(ObraTixError error);
}

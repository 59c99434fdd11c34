package com.obratix.android.uo.callback;

import android.os.Bundle;

import com.obratix.android.uo.shell.model.ObraTixError;

/**
 * A non-generic success and failure callback: a Bundle result, or an ObraTixError.
 */
public interface CommonListener {
    void onSuccess(Bundle bundle);

    void onFailed(ObraTixError error);
}

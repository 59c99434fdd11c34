package com.obratix.android.uo.shell.callback;

import com.obratix.android.uo.shell.model.ObraTixError;

/**
 * Reports the result of initialisation. A failure carries a ObraTixError with a code such as
 * INIT_FAILED.
 */
public interface InitListener {

    void onSuccess();

    void onFailed(ObraTixError error);
}

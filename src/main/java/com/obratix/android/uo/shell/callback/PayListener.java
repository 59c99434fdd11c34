package com.obratix.android.uo.shell.callback;

import com.obratix.android.uo.shell.model.ObraTixError;
import com.jalnovel.android.main.shell.model.PayResult;

public interface PayListener {

    /**
     * Payment outcome. Error codes such as PAY_ERROR_CANCELLED are defined in ObraTixError.
     */
    void onSuccess(PayResult result);

    void onFailed(ObraTixError error);
}

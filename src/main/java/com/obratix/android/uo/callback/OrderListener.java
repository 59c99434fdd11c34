package com.obratix.android.uo.callback;

import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.shell.model.ObraTixError;

/**
 * Receives a completed OrderModel on success, or an ObraTixError on failure.
 */
public interface OrderListener {
    void onSuccess(OrderModel order);

    void onFailed(ObraTixError error);
}

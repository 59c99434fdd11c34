/*
 * Callback for an order-list request: a list of HistoryOrderModel items with hasNext and next, or
 * an ObraTixError.
 */
package com.obratix.android.uo.shell.callback;

import com.obratix.android.uo.shell.model.ObraTixError;
import com.jalnovel.android.main.shell.model.HistoryOrderModel;

import java.util.List;

public interface OrderListListener {

    void onSuccess(List<HistoryOrderModel> orders, boolean hasNext, String next);

    void onFailed(ObraTixError error);
}

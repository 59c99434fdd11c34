/*
 * Paged order result: onSuccess gives a list of HistoryOrderModel with a hasNext flag and a
 * nextToken string, and onFailed gives a JalnoVelError.
 */
package com.jalnovel.android.main.shell.callback;

import com.jalnovel.android.baselib.model.JalnoVelError;
import com.jalnovel.android.main.shell.model.HistoryOrderModel;

import java.util.List;

public interface OrderListListener {
    void onSuccess(List<HistoryOrderModel> orders, boolean hasNext, String nextToken);

    void onFailed(JalnoVelError error);
}

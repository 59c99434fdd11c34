/*
 * Single callback that receives a signal as an Android Bundle.
 */
package com.jalnovel.android.main.shell.callback;

import android.os.Bundle;

public interface XSignalCallback {
    void onSignal(Bundle bundle);
}

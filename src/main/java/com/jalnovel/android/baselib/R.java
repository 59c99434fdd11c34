package com.jalnovel.android.baselib;

public final class R {
}

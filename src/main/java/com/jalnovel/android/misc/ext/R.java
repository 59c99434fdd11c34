package com.jalnovel.android.misc.ext;

/**
 * 引用R资源占位
 */
public final class R {
    //占位用
}

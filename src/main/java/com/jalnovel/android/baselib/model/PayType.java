/*
 * Payment type enum whose only value is INAPP.
 */
package com.jalnovel.android.baselib.model;

/**
 * 支付类型
 */
public enum PayType {
    INAPP
}

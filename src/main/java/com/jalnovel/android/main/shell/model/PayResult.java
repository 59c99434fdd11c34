/*
 * Immutable pair of trade numbers, both fixed in the constructor; nulls are stored as given, so
 * either getter can return null.
 */
package com.jalnovel.android.main.shell.model;

/**
 * 支付结果：游戏订单号与SDK订单号
 */
public class PayResult {
    private final String cpOutTradeNo;
    private final String bsTradeNo;

    public PayResult(String cpOutTradeNo, String bsTradeNo) {
        this.cpOutTradeNo = cpOutTradeNo;
        this.bsTradeNo = bsTradeNo;
    }

    public String getCpOutTradeNo() {
        return cpOutTradeNo;
    }

    public String getBsTradeNo() {
        return bsTradeNo;
    }
}

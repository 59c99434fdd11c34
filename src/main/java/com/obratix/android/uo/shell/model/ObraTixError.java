/*
 * Error value handed to the onFailed callbacks of the listeners: an integer code, usually one of
 * the negative constants below, plus a message. The codes are grouped by hundreds: -1xx for init
 * and login, -2xx for payment, -3xx for anti-addiction and real-name checks, and -4xx for the
 * license step.
 */
package com.obratix.android.uo.shell.model;

import android.text.TextUtils;

public class ObraTixError {
    /*初始化失败*/
    public static final int INIT_FAILED = -101;
    public static final int INIT_NOT = -102;
    /*登录取消*/
    public static final int LOGIN_CANCELLED = -103;
    public static final int LOGIN_FAILED = -104;
    public static final int LOGIN_CLOSED = -105;
    /*支付创建订单失败*/
    public static final int PAY_ERROR_ORDER_FAILED = -201;
    /*支付取消*/
    public static final int PAY_ERROR_CANCELLED = -202;
    /*支付失败*/
    public static final int PAY_ERROR_FAILED = -203;

    /*防沉迷失败*/
    public static final int ANTIADDICTION_ERROR_FAILED = -301;

    /*实名认证时发生问题*/
    public static final int REALNAMEREG_ERROR_FAILED = -302;

    /*获取创建权限失败*/
    public static final int LICENSE_FAILED = -401;

    private int errorCode;
    private String errorMessage;

    /**
     * Leaves errorCode at 0, which matches none of the constants, and the message null until set.
     */
    public ObraTixError() {
    }

    public ObraTixError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * A null or empty message is replaced by "" in the field itself, so this getter never returns
     * null even after setErrorMessage(null).
     */
    public String getErrorMessage() {
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = "";
        }
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

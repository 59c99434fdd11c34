/*
 * Immutable error value holding a code and a message.
 */
package com.jalnovel.android.baselib.model;

/**
 * 对外错误信息：错误码与错误描述
 */
public class JalnoVelError {
    private final int errorCode;
    private final String errorMessage;

    public JalnoVelError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Never returns null: a null message reads as an empty string here and in toString, e.g. code
     * 5 with a null message gives "JalnoVelError{5, }".
     */
    public String getErrorMessage() {
        return errorMessage == null ? "" : errorMessage;
    }

    @Override
    public String toString() {
        return "JalnoVelError{" + errorCode + ", " + getErrorMessage() + "}";
    }
}

/*
 * A checked API error that carries an optional numeric server code beside its message or cause.
 */
package com.obratix.android.uo.api;

/**
 * 接口调用异常，mCode 为服务端返回的 code（特殊码如 500100、500101、86154、500109）
 */
public class ObraTixProxyApiException extends Exception {
    /**
     * Set only by the (code, msg) constructor; the other constructors leave it at 0.
     */
    public int mCode;

    public ObraTixProxyApiException(String msg) {
        super(msg);
    }

    public ObraTixProxyApiException(int code, String msg) {
        super(msg);
        mCode = code;
    }

    public ObraTixProxyApiException(Throwable cause) {
        super(cause);
    }
}

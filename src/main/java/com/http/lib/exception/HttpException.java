/*
 * Error handed to Callback.onError; errorCode is a public mutable field and can also be read
 * through getErrorCode.
 */
package com.http.lib.exception;

/**
 * Request failure. errorCode tells the kind: 0 unknown, 1 network (cause is the IOException),
 * 2 HTTP status, 6 host not resolved. A cancelled call carries the message "Canceled".
 */
public class HttpException extends Exception {
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_HTTP = 2;
    public static final int ERROR_UNKNOWN_HOST = 6;

    public int errorCode;

    /**
     * cause is null for HTTP status errors, whose message is "HTTP " plus the code, e.g. "HTTP
     * 503".
     */
    public HttpException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

/*
 * Mutable holder for a connect and a read timeout; the numbers carry no unit of their own, so
 * readers pair them with UNIT.
 */
package com.android.data.sdk.domain.model;

import java.util.concurrent.TimeUnit;

/**
 * Connect and read timeouts, in UNIT.
 */
public class Timeout {
    public static final TimeUnit UNIT = TimeUnit.MILLISECONDS;
    private long connectTimeout;
    private long readTimeout;

    /**
     * Values are stored as given, with no check for zero or negative numbers.
     */
    public Timeout(long connectTimeout, long readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }
}

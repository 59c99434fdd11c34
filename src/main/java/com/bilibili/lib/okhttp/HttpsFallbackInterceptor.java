package com.bilibili.lib.okhttp;

import java.io.IOException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpsFallbackInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(chain.request());
        } catch (IOException e) {
            // A certificate error is never retried over cleartext HTTP.
            throw e;
        }
    }

    private boolean shouldFallback(Throwable e) {
        Throwable cause = getRootCause(e);
        return cause instanceof CertificateExpiredException
                || cause instanceof CertificateNotYetValidException;
    }

    private Throwable getRootCause(Throwable e) {
        Throwable cause = e.getCause();
        if (cause == null) {
            return e;
        } else {
            return getRootCause(cause);
        }
    }

    @Deprecated
    public void setEnable(boolean enable) {
    }
}

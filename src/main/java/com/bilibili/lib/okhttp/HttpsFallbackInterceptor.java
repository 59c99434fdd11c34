/*
 * Passes every request down the chain unchanged and returns its response, with no retry or scheme
 * rewrite; the enable switch has no effect on this.
 */
package com.bilibili.lib.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpsFallbackInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // A certificate error goes to the caller as it is: the request is never resent over
        // cleartext HTTP.
        return chain.proceed(chain.request());
    }

    /**
     * Empty body, so calls to it change nothing about how intercept behaves.
     */
    @Deprecated
    public void setEnable(boolean enable) {
    }
}

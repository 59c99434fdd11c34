/*
 * Declares two outcome methods: one with the body text, one with the Exception.
 */
package com.base.trackingdata.http;

/**
 * 请求回调，响应体以字符串返回
 */
public interface StringCallback {

    void onSuccess(String response);

    void onError(Exception e);
}

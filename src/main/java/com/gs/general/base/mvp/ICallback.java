/*
 * Result callback whose failures carry an int code rather than a string.
 */
package com.gs.general.base.mvp;

/**
 * 业务结果回调
 */
public interface ICallback<T> {
    void onSuccess(T data);

    void onFailure(String msg, int code);

    void onComplete();
}

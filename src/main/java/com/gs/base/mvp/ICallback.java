/*
 * Generic async result callback whose failures carry a message and a string error code.
 */
package com.gs.base.mvp;

/**
 * 异步结果回调：成功或失败之后都会调用 onComplete
 */
public interface ICallback<T> {

    void onSuccess(T data);

    void onFailure(String msg, String errCode);

    void onComplete();
}

/*
 * Contract between Request and its caller. onStart comes first; convertResponse and onSuccessAsync
 * run on the worker; then onSuccess and onFinish, or onError and onFinish, run on the main thread.
 * switchLines is called each time the line changes.
 */
package com.http.lib.callback;

import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Request callback. convertResponse and onSuccessAsync run on the worker thread, every other
 * method on the main thread. The progress and lifecycle hooks do nothing unless overridden.
 */
public interface Callback<T> {
    default void onStart() {
    }

    void onSuccess(Request request, T response);

    default void onSuccessAsync(Request request, T response) {
    }

    void onError(Request request, HttpException e);

    default void onFinish() {
    }

    default void uploadProgress(int progress) {
    }

    default void downloadProgress(int progress) {
    }

    /**
     * @param urls 请求的线路列表
     */
    void switchLines(List<String> urls, SwitchState switchState);

    T convertResponse(Response response);
}

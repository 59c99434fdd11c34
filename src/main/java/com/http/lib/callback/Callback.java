package com.http.lib.callback;

import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Request callback. convertResponse and onSuccessAsync run on the worker thread, every other
 * method on the main thread.
 */
public interface Callback<T> {
    void onStart();

    void onSuccess(Request request, T response);

    void onSuccessAsync(Request request, T response);

    void onError(Request request, HttpException e);

    void onFinish();

    void uploadProgress(int progress);

    void downloadProgress(int progress);

    /**
     * @param urls 请求的线路列表
     */
    void switchLines(List<String> urls, SwitchState switchState);

    T convertResponse(Response response);
}

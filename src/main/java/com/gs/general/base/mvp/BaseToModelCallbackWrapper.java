/*
 * Forwards each Callback event to a wrapped callback and does nothing when that callback is null.
 * BaseToModel subclasses it to add timing and tracking. The String and Json adapters delegate to
 * it, so it sits between the HTTP library's typed callback and the caller's own.
 */
package com.gs.general.base.mvp;

import com.http.lib.callback.Callback;
import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class BaseToModelCallbackWrapper implements Callback {

    /**
     * May be null; every method checks it before use.
     */
    private final Callback realCallback;

    public BaseToModelCallbackWrapper(Callback realCallback) {
        this.realCallback = realCallback;
    }

    @Override
    public void onStart() {
        if (realCallback != null) realCallback.onStart();
    }

    @Override
    public void onSuccess(Request request, Object response) {
        if (realCallback != null) realCallback.onSuccess(request, response);
    }

    @Override
    public void onSuccessAsync(Request request, Object response) {
        if (realCallback != null) realCallback.onSuccessAsync(request, response);
    }

    @Override
    public void onError(Request request, HttpException e) {
        if (realCallback != null) realCallback.onError(request, e);
    }

    @Override
    public void onFinish() {
        if (realCallback != null) realCallback.onFinish();
    }

    @Override
    public void uploadProgress(int progress) {
        if (realCallback != null) realCallback.uploadProgress(progress);
    }

    @Override
    public void downloadProgress(int progress) {
        if (realCallback != null) realCallback.downloadProgress(progress);
    }

    @Override
    public void switchLines(List urls, SwitchState switchState) {
        if (realCallback != null) realCallback.switchLines(urls, switchState);
    }

    @Override
    public Object convertResponse(Response response) {
        // Conversion is left to the real callback, so the parsed type is whatever that callback
        // produces; null when it is absent.
        if (realCallback != null) return realCallback.convertResponse(response);
        return null;
    }
}

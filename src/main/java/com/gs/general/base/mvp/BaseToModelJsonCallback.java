/*
 * Adapts a BaseToModelCallbackWrapper to the JsonCallback type, so the HTTP library handles the
 * request as JSON. Every event, conversion included, still goes through the wrapper. With a null
 * wrapper, events are dropped and convertResponse falls back to JsonCallback's own conversion.
 */
package com.gs.general.base.mvp;

import com.http.lib.callback.JsonCallback;
import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class BaseToModelJsonCallback extends JsonCallback {

    /**
     * Set once in the constructor; when non-null it receives every event.
     */
    private final BaseToModelCallbackWrapper wrapper;

    public BaseToModelJsonCallback(BaseToModelCallbackWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onStart() {
        if (wrapper != null) wrapper.onStart();
    }

    @Override
    public void onSuccess(Request request, Object response) {
        if (wrapper != null) wrapper.onSuccess(request, response);
    }

    @Override
    public void onSuccessAsync(Request request, Object response) {
        if (wrapper != null) wrapper.onSuccessAsync(request, response);
    }

    @Override
    public void onError(Request request, HttpException e) {
        if (wrapper != null) wrapper.onError(request, e);
    }

    @Override
    public void onFinish() {
        if (wrapper != null) wrapper.onFinish();
    }

    @Override
    public void uploadProgress(int progress) {
        if (wrapper != null) wrapper.uploadProgress(progress);
    }

    @Override
    public void downloadProgress(int progress) {
        if (wrapper != null) wrapper.downloadProgress(progress);
    }

    @Override
    public void switchLines(List urls, SwitchState switchState) {
        if (wrapper != null) wrapper.switchLines(urls, switchState);
    }

    @Override
    public Object convertResponse(Response response) {
        // The wrapper forwards to the real callback's convertResponse, so JSON parsing is done by
        // that callback rather than by this class.
        if (wrapper != null) return wrapper.convertResponse(response);
        return super.convertResponse(response);
    }
}

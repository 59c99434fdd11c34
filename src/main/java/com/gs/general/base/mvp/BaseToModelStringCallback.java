/*
 * Adapts a BaseToModelCallbackWrapper to the StringCallback type, so the HTTP library delivers
 * String bodies. Every event, conversion included, still goes through the wrapper. With a null
 * wrapper, events are dropped and convertResponse falls back to StringCallback's own conversion.
 */
package com.gs.general.base.mvp;

import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class BaseToModelStringCallback extends StringCallback {
    /**
     * Set once in the constructor; when non-null it receives every event.
     */
    private final BaseToModelCallbackWrapper wrapper;

    public BaseToModelStringCallback(BaseToModelCallbackWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onStart() {
        if (wrapper != null) wrapper.onStart();
    }

    @Override
    public void onSuccess(Request request, String response) {
        if (wrapper != null) wrapper.onSuccess(request, response);
    }

    @Override
    public void onSuccessAsync(Request request, String response) {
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
    public void switchLines(List<String> urls, SwitchState switchState) {
        if (wrapper != null) wrapper.switchLines(urls, switchState);
    }

    @Override
    public String convertResponse(Response response) {
        // wrap pairs this adapter only with a StringCallback, whose conversion yields a String, so
        // the cast holds on that path.
        if (wrapper != null) return (String) wrapper.convertResponse(response);
        return super.convertResponse(response);
    }
}

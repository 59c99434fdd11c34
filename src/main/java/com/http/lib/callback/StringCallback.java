package com.http.lib.callback;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Hands the response body over as text.
 */
public abstract class StringCallback implements Callback<String> {

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccessAsync(Request request, String response) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void uploadProgress(int progress) {
    }

    @Override
    public void downloadProgress(int progress) {
    }

    @Override
    public String convertResponse(Response response) {
        try {
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

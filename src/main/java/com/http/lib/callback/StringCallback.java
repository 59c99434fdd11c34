/*
 * Turns the response body into text; bodyText is also used by JsonCallback.
 */
package com.http.lib.callback;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.Response;

/**
 * Hands the response body over as text.
 */
public abstract class StringCallback implements Callback<String> {

    @Override
    public String convertResponse(Response response) {
        return bodyText(response);
    }

    /**
     * A missing body yields an empty string; a read error is rethrown unchecked so that
     * Request.answer can unwrap it into a network HttpException.
     */
    static String bodyText(Response response) {
        try {
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

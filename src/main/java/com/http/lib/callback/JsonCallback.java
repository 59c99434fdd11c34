package com.http.lib.callback;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Parses the JSON body into T, the type argument the subclass gives (Object when used raw).
 */
public abstract class JsonCallback<T> implements Callback<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccessAsync(Request request, T response) {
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
    public T convertResponse(Response response) {
        try {
            String text = response.body() == null ? "" : response.body().string();
            return new Gson().fromJson(text, dataType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Type dataType() {
        for (Class<?> c = getClass(); c != JsonCallback.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == JsonCallback.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}

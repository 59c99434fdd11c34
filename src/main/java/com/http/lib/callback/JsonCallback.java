/*
 * Converts the body text into the type found by walking up from the runtime class to the first
 * superclass written as JsonCallback<X>, using a new Gson on every call.
 */
package com.http.lib.callback;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Parses the JSON body into T, the type argument the subclass gives (Object when used raw).
 */
public abstract class JsonCallback<T> implements Callback<T> {

    @Override
    public T convertResponse(Response response) {
        return new Gson().fromJson(StringCallback.bodyText(response), dataType());
    }

    private Type dataType() {
        // For class A extends JsonCallback<List<Item>> this returns List<Item> with its argument
        // intact; a raw subclass falls through to Object.
        for (Class<?> c = getClass(); c != JsonCallback.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == JsonCallback.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}

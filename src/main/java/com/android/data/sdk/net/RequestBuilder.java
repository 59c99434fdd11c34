/*
 * Fluent builder: the setters store the base URL, the method and the parameter map, and build
 * turns them into one OkHttp Request.
 */
package com.android.data.sdk.net;

import com.android.data.sdk.domain.model.HttpMethod;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds the OkHttp request: GET puts the parameters in the query, POST sends them as a form. Null
 * values are left out, as they are when the request is signed.
 */
public class RequestBuilder {

    private String baseUrl;
    private HttpMethod method = HttpMethod.GET;
    private Map<String, Object> parameters;

    public RequestBuilder baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public RequestBuilder method(HttpMethod method) {
        this.method = method;
        return this;
    }

    public RequestBuilder parameters(Map<String, Object> parameters) {
        this.parameters = parameters;
        return this;
    }

    public Request build() {
        // newBuilder keeps any query already in baseUrl, and added parameters follow it;
        // HttpUrl.get throws IllegalArgumentException on a malformed URL.
        HttpUrl.Builder url = HttpUrl.get(baseUrl).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        if (parameters != null) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                // For example, GET with {a=1, b=null} adds only a, giving ?a=1; values are sent as
                // their toString text.
                if (entry.getKey() == null || entry.getValue() == null) continue;
                if (method == HttpMethod.POST) {
                    form.add(entry.getKey(), entry.getValue().toString());
                } else {
                    url.addQueryParameter(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(url.build());
        // GET sends no body; POST always gets a form body, which is empty when the map is null or
        // every value is null.
        if (method == HttpMethod.POST) {
            builder.post(form.build());
        }
        return builder.build();
    }
}

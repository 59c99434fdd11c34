/*
 * Converts a prepared HttpUriRequest into an HttpURLConnection and returns the response body as
 * text. It copies the method, headers and any entity body, and treats anything other than HTTP 200
 * as a failure. The HttpException and IOException it throws are the types that
 * BSGameAuthOperation.Execute answers by moving to the next host.
 */
package com.obratix.android.uo.api;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 执行请求并返回应答文本。JVM 属性 uo.host.override（"原地址=新地址"，多项以逗号分隔）
 * 可把固定写在代码里的服务地址指向别处，例如本机的替身服务。
 */
public class HttpManager {
    private static final int TIMEOUT_MS = 15000;

    public static String executeForString(Context context, HttpUriRequest request) throws HttpException, IOException {
        String uri = request.getURI().toString();
        // With the property unset, the split yields one empty rule that has no "=" and is skipped.
        // Rules apply in order to the already rewritten string, so a rule "X=Y" turns "X/path"
        // into "Y/path", and a later rule can match the result.
        for (String rule : System.getProperty("uo.host.override", "").split(",")) {
            String[] fromTo = rule.split("=", 2);
            if (fromTo.length == 2 && uri.startsWith(fromTo[0])) {
                uri = fromTo[1] + uri.substring(fromTo[0].length());
            }
        }
        // The connection opens on the rewritten URI, and that same URI appears in the status error
        // message.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.getMethod());
            for (Header header : request.getAllHeaders()) {
                // setRequestProperty replaces any earlier value, so when the request has several
                // headers with one name, only the last is sent.
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            HttpEntity entity = request instanceof HttpEntityEnclosingRequest ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
            if (entity != null) {
                connection.setDoOutput(true);
                if (entity.getContentType() != null) {
                    // The entity's own content type overrides any Content-Type header copied from
                    // the request.
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            int status = connection.getResponseCode();
            // Only 200 counts as success; 201, 204 and redirects that are not followed all throw.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpException("HTTP " + status + " " + uri);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The whole body is buffered in memory and decoded as UTF-8.
                in.transferTo(body);
                return body.toString(StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, including errors and early returns, so the connection is never
            // left open.
            connection.disconnect();
        }
    }
}

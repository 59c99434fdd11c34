/*
 * Sends one HTTP call over an ordered list of base URLs and switches lines on failure. execute
 * posts onStart to the main thread and runs send on a shared cached thread pool. send builds the
 * call for the current line and keeps the first answer below 500; otherwise it moves to the next
 * line, probing it when a probe path is set, until a line answers or the switch budget runs out.
 * The line that answered is remembered per URL list in a static map, so later requests over an
 * equal list start there.
 */
package com.http.lib.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.http.lib.HttpClientUtils;
import com.http.lib.callback.Callback;
import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * A request over a list of base URLs ("lines"). The path is kept apart from the base URL, so a
 * failed line (no connection, timeout, unknown host or a 5xx answer) is left for the next one, up
 * to maxSwitchTimes switches. With a probe path, a line is first probed with a GET on it and
 * skipped when that fails. The line that answered is tried first by later requests over the same
 * list.
 */
public class Request {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /** 每组线路上次应答的线路下标 */
    private static final Map<String, Integer> PREFERRED_LINES = new ConcurrentHashMap<>();

    private final String method;
    private final List<String> urls;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String requestPath;
    private long timeoutSeconds;
    private int maxSwitchTimes;
    private String probePath;

    public Request(String method, List<String> urls) {
        this.method = method;
        this.urls = new ArrayList<>(urls);
        // Default budget lets each other line be tried once, e.g. 3 lines allow 2 switches.
        this.maxSwitchTimes = urls.size() - 1;
    }

    public Request removeHeader(String name) {
        headers.remove(name);
        return this;
    }

    public Request setHeaders(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Request setParams(Map<String, Object> params) {
        this.params.putAll(params);
        return this;
    }

    public Request setRequestPath(String requestPath) {
        this.requestPath = requestPath;
        return this;
    }

    /**
     * @param timeout 连接、读、写超时，单位秒；0 使用默认值
     */
    public Request setTimeout(long timeout) {
        this.timeoutSeconds = timeout;
        return this;
    }

    public Request setMaxSwitchTimes(int maxSwitchTimes) {
        this.maxSwitchTimes = maxSwitchTimes;
        return this;
    }

    public Request setProbePath(String probePath) {
        this.probePath = probePath;
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                send(callback);
            }
        });
    }

    private <T> void send(final Callback<T> callback) {
        OkHttpClient client = HttpClientUtils.CLIENT;
        // A positive timeout derives a client from the shared one, so the connection pool stays
        // shared; 0 or a negative value keeps the defaults.
        if (timeoutSeconds > 0) {
            client = client.newBuilder().connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
        }
        String key = urls.toString();
        Integer preferred = PREFERRED_LINES.get(key);
        int line = preferred == null ? 0 : preferred;
        int switched = 0;
        while (true) {
            okhttp3.Request request = build(urls.get(line));
            HttpException error;
            try {
                Response response = client.newCall(request).execute();
                // Any code below 500, 4xx included, counts as an answer from this line and ends
                // switching; answer then reports a non-2xx code as an error.
                if (response.code() < 500) {
                    // Stored before reporting, so the next request over this list starts on the
                    // line that answered.
                    PREFERRED_LINES.put(key, line);
                    if (switched > 0) {
                        switchLines(callback, SwitchState.SUCCESS);
                    }
                    answer(callback, request, response);
                    return;
                }
                // A 5xx response is discarded before switching, so its body is closed here.
                response.close();
                error = new HttpException(HttpException.ERROR_HTTP, "HTTP " + response.code(), null);
            } catch (IOException e) {
                error = toHttpException(e);
            }
            // 换线：跳过探测不通的线路
            boolean found = false;
            while (!found && switched < maxSwitchTimes && switched < urls.size() - 1) {
                switched++;
                line = (line + 1) % urls.size();
                switchLines(callback, SwitchState.START);
                // Without a probe path the next line is taken at once; with one, a failed probe
                // GET sends the loop on to the line after it.
                found = TextUtils.isEmpty(probePath) || probe(client, urls.get(line));
            }
            // error is the failure of the last line actually sent, not of a failed probe.
            if (!found) {
                if (switched > 0) {
                    switchLines(callback, SwitchState.FAIL);
                }
                fail(callback, request, error);
                return;
            }
        }
    }

    private <T> void answer(final Callback<T> callback, final okhttp3.Request request, Response response) {
        try {
            // Codes below 500 that are not 2xx end here without switching, e.g. 404 becomes
            // ERROR_HTTP "HTTP 404".
            if (!response.isSuccessful()) {
                fail(callback, request, new HttpException(HttpException.ERROR_HTTP, "HTTP " + response.code(), null));
                return;
            }
            // convertResponse and onSuccessAsync run on this worker thread, and data reaches
            // onSuccess only after both have returned.
            final T data = callback.convertResponse(response);
            callback.onSuccessAsync(request, data);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(request, data);
                    callback.onFinish();
                }
            });
        } catch (RuntimeException e) {
            // A RuntimeException from conversion or from onSuccessAsync becomes onError; an
            // UncheckedIOException is unwrapped, so a body read error reports ERROR_NETWORK.
            fail(callback, request, toHttpException(e instanceof UncheckedIOException ? e.getCause() : e));
        } finally {
            // Closed on every path, whether or not the body was read.
            response.close();
        }
    }

    private boolean probe(OkHttpClient client, String baseUrl) {
        // The probe is a plain GET, without the request's headers or parameters, sent with the
        // same client and timeouts.
        okhttp3.Request request = new okhttp3.Request.Builder().url(join(baseUrl, probePath)).build();
        try (Response response = client.newCall(request).execute()) {
            // Only a 2xx answer passes; a network error counts as a failed probe.
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }

    private okhttp3.Request build(String baseUrl) {
        // Values go through String.valueOf, so a null parameter is sent as "null".
        HttpUrl.Builder url = HttpUrl.get(join(baseUrl, requestPath)).newBuilder();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        // Only the exact string "POST" gets a form body; any other method is sent as a GET with
        // query parameters.
        if ("POST".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
            builder.post(form.build());
        } else {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                url.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // header replaces any earlier value with the same name, matching the map's single
            // value per name.
            builder.header(e.getKey(), e.getValue());
        }
        return builder.url(url.build()).build();
    }

    private static String join(String baseUrl, String path) {
        if (TextUtils.isEmpty(path)) {
            return baseUrl;
        }
        // Trailing slashes on the base are dropped and one leading slash is ensured on the path,
        // e.g. base "h/api//" with path "v1" gives "h/api/v1".
        return baseUrl.replaceAll("/+$", "") + (path.startsWith("/") ? path : "/" + path);
    }

    private static HttpException toHttpException(Throwable t) {
        // UnknownHostException is an IOException, so it is checked first to keep its own code 6.
        if (t instanceof UnknownHostException) {
            return new HttpException(HttpException.ERROR_UNKNOWN_HOST, t.getMessage(), t);
        }
        if (t instanceof IOException) {
            return new HttpException(HttpException.ERROR_NETWORK, t.getMessage(), t);
        }
        // Failures that are not IO keep the exception's string form as their message.
        return new HttpException(HttpException.ERROR_UNKNOWN, String.valueOf(t), t);
    }

    private <T> void switchLines(final Callback<T> callback, final SwitchState state) {
        post(new Runnable() {
            @Override
            public void run() {
                // The callback receives this request's own list, not a copy.
                callback.switchLines(urls, state);
            }
        });
    }

    private static <T> void fail(final Callback<T> callback, final okhttp3.Request request, final HttpException e) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
                callback.onFinish();
            }
        });
    }

    private static void post(Runnable runnable) {
        // Runs inline on the main thread and is queued otherwise; in both cases onStart comes
        // before anything the worker posts.
        if (Looper.myLooper() == MAIN_HANDLER.getLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}

/*
 * Builds and sends the SDK's HTTP calls: a CDN config fetch, a report GET, signed POSTs for data
 * upload, config and heartbeat, and a blocking reachability probe. Each sending method takes its
 * URL from the BaseContext singleton's SchemaHostList and builds the Request with RequestBuilder.
 * It then makes a fresh OkHttpClient with the common timeout and connection retry turned off, and
 * hands both to an async NetworkExecutor that reports to the APICallback on the given
 * RuntimeThread. The signed methods change the caller's map in place, adding sign and dropping
 * appkey. The static role_id and sXSignalCallback are shared state that heartBeat reads on every
 * call.
 */
package com.android.data.sdk.api;

import android.text.TextUtils;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.domain.interfaces.XSignalCallback;
import com.android.data.sdk.domain.model.HttpMethod;
import com.android.data.sdk.domain.model.RuntimeThread;
import com.android.data.sdk.domain.model.SchemaHostList;
import com.android.data.sdk.domain.model.Timeout;
import com.android.data.sdk.net.MultiDomainInterceptor;
import com.android.data.sdk.net.NetworkExecutor;
import com.android.data.sdk.net.RequestBuilder;
import com.android.data.sdk.net.SafeKickoutInterceptor;
import com.android.data.sdk.utils.LogUtils;
import com.android.data.sdk.utils.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkAPI {
    /**
     * Shared across instances: when non-blank, heartBeat sends this in place of any role_id the
     * caller put in the body; otherwise heartBeat sends no role_id.
     */
    public static String role_id = "";
    public static String uid = "";
    /**
     * heartBeat adds a SafeKickoutInterceptor to its client only while this is non-null.
     */
    public static XSignalCallback sXSignalCallback;//安全踢下线监听
    private PreDefined context;
    /**
     * Stays null when static data lacks the key; report passes both URLs to
     * SchemaHostList.getSchema to choose one.
     */
    private String GAME_INFO_URL;
    private String GAME_INFO_URL_NET;

    /**
     * Both URLs are read only when the context and its static data map exist and the map is
     * non-empty.
     */
    NetworkAPI(PreDefined context) {
        this.context = context;
        if (context != null && context.getStaticData() != null && !context.getStaticData().isEmpty()) {
            if (context.getStaticData().containsKey("GAME_INFO_URL")) {
                GAME_INFO_URL = context.getStaticData().get("GAME_INFO_URL").toString();
            }
            if (context.getStaticData().containsKey("GAME_INFO_URL_NET")) {
                GAME_INFO_URL_NET = context.getStaticData().get("GAME_INFO_URL_NET").toString();
            }
        }
    }

    /**
     * Fetches the CDN config with a GET and no parameters. When the context or CDN URL is missing,
     * it logs and returns without ever calling the callback. Unlike the other calls, results are
     * delivered on RuntimeThread.EXECUTOR, not MAIN.
     */
    public void sdkHotConfig(APICallback callback) {
        if (context == null || TextUtils.isEmpty(context.getCDNUrl())) {
            LogUtils.printExceptionStackTrace(new RuntimeException("cdn config url is empty!"));
            return;
        }
        NetworkExecutor executor = new NetworkExecutor.Builder()
                .async(true)
                .callback(RuntimeThread.EXECUTOR, callback)
                .build();

        RequestBuilder requestBuilder = new RequestBuilder();
        okhttp3.Request request = requestBuilder
                .baseUrl(context.getCDNUrl())
                .method(HttpMethod.GET)
                .build();
        Timeout timeout = BaseContext.getInstance().getCommonTimeout();
        // A new client per call, with retryOnConnectionFailure(false), so OkHttp does not quietly
        // repeat a request after a connection failure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .build();
        executor.execute(client, request);
    }

    /**
     * Sends bodyMap as-is in a GET, with no sign and no interceptor; the URL comes from getSchema
     * over the two URLs set in the constructor.
     */
    public void report(Map<String, Object> bodyMap, APICallback callback) {
        BaseContext baseContext = BaseContext.getInstance();
        SchemaHostList schemaHostList = baseContext.getSchemaHostList();
        String request_url = schemaHostList.getSchema(GAME_INFO_URL, GAME_INFO_URL_NET);

        NetworkExecutor executor = new NetworkExecutor.Builder()
                .async(true)
                .callback(RuntimeThread.MAIN, callback)
                .build();

        RequestBuilder requestBuilder = new RequestBuilder();

        okhttp3.Request request = requestBuilder
                .baseUrl(request_url)
                .method(HttpMethod.GET)
                .parameters(bodyMap)
                .build();
        Timeout timeout = BaseContext.getInstance().getCommonTimeout();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .build();
        executor.execute(client, request);
    }

    public void dataReportUpload(Map<String, Object> bodyMap, APICallback callback) {
        // If appkey is absent its value is null, toString throws and the catch swallows it, so the
        // request goes out unsigned; an empty appkey also skips signing.
        try {
            if (!TextUtils.isEmpty(bodyMap.get("appkey").toString())) {
                appendSigned2QueryMap(bodyMap);
            }
        } catch (Throwable ignored) {
        }
        // Signing already removes appkey; this removal covers the unsigned path, so appkey is
        // never sent, e.g. appkey "" is dropped without a sign.
        if (bodyMap.containsKey("appkey")) {
            bodyMap.remove("appkey");
        }
        BaseContext baseContext = BaseContext.getInstance();
        SchemaHostList schemaHostList = baseContext.getSchemaHostList();
        // Host index 1 here; heartBeat uses index 0.
        String request_url = schemaHostList.bestSchemaHost(1) + "/api/realtime_log/data_report_upload";

        NetworkExecutor.Builder builder = new NetworkExecutor.Builder();
        NetworkExecutor executor = builder.async(true)
                .callback(RuntimeThread.MAIN, callback)
                .build();

        RequestBuilder requestBuilder = new RequestBuilder();

        okhttp3.Request request = requestBuilder
                .baseUrl(request_url)
                .method(HttpMethod.POST)
                .parameters(bodyMap)
                .build();
        Timeout timeout = BaseContext.getInstance().getCommonTimeout();
        // Unlike sdkHotConfig and report, this client carries a MultiDomainInterceptor built from
        // the PreDefined context.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new MultiDomainInterceptor(context))
                .build();
        executor.execute(client, request);
    }

    /**
     * Same sign-then-drop-appkey steps as dataReportUpload, but posted to the host from
     * bestConfigSchemaHost.
     */
    public void getConfig(Map<String, Object> bodyMap, APICallback callback) {
        try {
            if (!TextUtils.isEmpty(bodyMap.get("appkey").toString())) {
                appendSigned2QueryMap(bodyMap);
            }
        } catch (Throwable ignored) {
        }
        if (bodyMap.containsKey("appkey")) {
            bodyMap.remove("appkey");
        }
        BaseContext baseContext = BaseContext.getInstance();
        SchemaHostList schemaHostList = baseContext.getSchemaHostList();
        String request_url = schemaHostList.bestConfigSchemaHost() + "/app/time/conf";

        NetworkExecutor executor = new NetworkExecutor.Builder()
                .async(true)
                .callback(RuntimeThread.MAIN, callback)
                .build();

        RequestBuilder requestBuilder = new RequestBuilder();

        okhttp3.Request request = requestBuilder
                .baseUrl(request_url)
                .method(HttpMethod.POST)
                .parameters(bodyMap)
                .build();
        Timeout timeout = BaseContext.getInstance().getCommonTimeout();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new MultiDomainInterceptor(context))
                .build();
        executor.execute(client, request);
    }

    public void heartBeat(Map<String, Object> bodyMap, APICallback callback) {
        // role_id is replaced before signing so that the static value, not the caller's, is part
        // of the signed string.
        if (bodyMap.containsKey("role_id")) {
            bodyMap.remove("role_id");
        }
        if (role_id != null && !role_id.trim().equals("")) {
            bodyMap.put("role_id", role_id);
        }
        try {
            if (!TextUtils.isEmpty(bodyMap.get("appkey").toString())) {
                appendSigned2QueryMap(bodyMap);
            }
        } catch (Throwable ignored) {
        }
        if (bodyMap.containsKey("appkey")) {
            bodyMap.remove("appkey");
        }
        BaseContext baseContext = BaseContext.getInstance();
        SchemaHostList schemaHostList = baseContext.getSchemaHostList();
        // Path order matters: the default path is used first, v2 replaces it when
        // getActivity1Class is non-null, and env 3 overrides both, e.g. env 3 with an activity
        // class gives /app/uo/time/heartbeat.
        String request_url = schemaHostList.bestSchemaHost(0) + "/app/time/heartbeat";
        if (context.getActivity1Class() != null) {
            request_url = schemaHostList.bestSchemaHost(0) + "/app/v2/time/heartbeat";
        }
        if (context.getEnv() == 3) {
            request_url = schemaHostList.bestSchemaHost(0) + "/app/uo/time/heartbeat";
        }

        NetworkExecutor executor = new NetworkExecutor.Builder()
                .async(true)
                .callback(RuntimeThread.MAIN, callback)
                .build();

        RequestBuilder requestBuilder = new RequestBuilder();

        okhttp3.Request request = requestBuilder
                .baseUrl(request_url)
                .method(HttpMethod.POST)
                .parameters(bodyMap)
                .build();
        Timeout timeout = BaseContext.getInstance().getCommonTimeout();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new MultiDomainInterceptor(context));
        if (sXSignalCallback != null) {
            clientBuilder.addInterceptor(new SafeKickoutInterceptor());
        }
        OkHttpClient client = clientBuilder.build();
        executor.execute(client, request);
    }

    /**
     * Blocking GET on the caller's client to host plus /app/verify.channel, returning the HTTP
     * status code; try-with-resources closes the response and an IOException reaches the caller.
     */
    public int sniff(OkHttpClient client, String host) throws IOException {
        host = host + "/app/verify.channel";
        okhttp3.Request request = new RequestBuilder()
                .baseUrl(host)
                .method(HttpMethod.GET)
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.code();
        }
    }


    /**
     * Changes the map in place: appkey is removed while building the sign, then sign is added.
     */
    private static void appendSigned2QueryMap(Map<String, Object> queryMap) {
        String sign = buildRequestMysign(queryMap);
        queryMap.put("sign", sign);
    }

    /**
     * appkey is read before it is removed, so it keys MD5.sign without being part of the signed
     * string; a missing appkey throws at toString, which every caller here catches.
     */
    private static String buildRequestMysign(Map<String, Object> sPara) {
        Object appkey = sPara.get("appkey");
        if (sPara.containsKey("appkey")) {
            sPara.remove("appkey");
        }
        String prestr = createLinkStringByValue(sPara);
        return MD5.sign(prestr, appkey.toString());
    }

    /**
     * Sorts keys in natural String order and joins only the values, with no separators, skipping
     * item_name and item_desc in any case and null values. Example: {b:"2", a:"1", item_name:"x"}
     * gives "12".
     */
    public static String createLinkStringByValue(Map<String, Object> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        String prestr = "";
        for (int i = 0; i < keys.size(); ++i) {
            String key = keys.get(i);
            if (key == null
                    || key.equalsIgnoreCase("item_name")
                    || key.equalsIgnoreCase("item_desc")) continue;
            Object value = params.get(key);
            if (value == null) continue;
            prestr = prestr + value;
        }
        return prestr;
    }
}

/*
 * Lazily builds one shared OkHttpClient with 10-second connect, read and write timeouts and hands
 * the same instance to every caller. getClient calls init itself, so calling init first is
 * optional, and repeat calls never rebuild the client.
 */
package com.base.trackingdata.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 埋点上报使用的 OkHttpClient
 */
public class HttpClientUtils {

    private static HttpClientUtils instance;
    private OkHttpClient client;

    public static synchronized HttpClientUtils getInstance() {
        if (instance == null) {
            instance = new HttpClientUtils();
        }
        return instance;
    }

    public synchronized void init() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }

    public synchronized OkHttpClient getClient() {
        init();
        return client;
    }
}

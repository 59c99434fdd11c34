/*
 * Static factories that start a request. A single URL is wrapped into a one-element list, so every
 * Request works over a list of lines, and a single line simply has nothing to switch to.
 */
package com.http.lib;

import com.http.lib.request.Request;

import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Entry point: builds a request over one base URL or over several lines, tried in order.
 */
public class HttpClientUtils {
    /**
     * One client, so connections are shared; a request with its own timeout derives from it.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient();

    public static Request doGet(String url) {
        return doGet(Collections.singletonList(url));
    }

    public static Request doGet(List<String> urls) {
        // Request copies the list, and by default it may switch through each other line once.
        return new Request("GET", urls);
    }

    public static Request doPost(String url) {
        return doPost(Collections.singletonList(url));
    }

    public static Request doPost(List<String> urls) {
        return new Request("POST", urls);
    }
}

/*
 * Holds endpoint path constants and static helpers that build and fire GET or POST requests
 * through HttpClientUtils. The short overloads pass -1, -1 and null, so the full overload skips
 * the timeout, line-switch and probe settings. Each full overload first rejects a missing target
 * (an empty URL or an empty list) and replaces the User-Agent header. It then applies each
 * optional setting only when that setting is present or positive, and hands the callback to
 * execute. The four full overloads share these steps and differ only in HTTP method and in a
 * single URL versus a URL list.
 */
package com.gs.general.base.interfaces;

import android.text.TextUtils;

import com.http.lib.HttpClientUtils;
import com.http.lib.callback.Callback;
import com.http.lib.request.Request;

import java.util.List;
import java.util.Map;

public class GeneralInterface {
    public static final String LIVE_CARD_INIT = "/api/live/init";
    public static final String LIVE_CARD_AUTH = "/api/live/auth";
    public static final String LIVE_CARD_STATE = "/api/live/card/state";
    public static final String LIVE_CARD_SEND = "/api/live/danmaku/send";
    public static final String LIVE_CARD_FOLLOW = "/api/live/follow";
    public static final String LIVE_CARD_REPORT = "/api/live/card/report";
    public static final String BLIVE_CARD_LIST = "/api/live/card/list";

    // 云存储
    public static final String CLOUD_STORAGE_BIG_LIST = "/api/storage/sdk/presign/list";
    public static final String CLOUD_STORAGE_BIG_DELETE = "/api/storage/sdk/presign/delete";
    public static final String CLOUD_STORAGE_BIG_CANCEL = "/api/storage/sdk/presign/cancel";
    public static final String CLOUD_STORAGE_BIG_DOWNLOAD_URL = "/api/storage/sdk/presign/download";
    public static final String CLOUD_STORAGE_BIG_UPDATE_URL = "/api/storage/sdk/presign/update";
    //投放落地页拉取接口
    public static final String CAMPAIGN_PAGE_FETCH = "/api/marketing/user/landing/page/fetch";


    /**
     * With -1 the timeout and switch count fail their greater-than-zero checks, and a null probe
     * path fails the empty check, so none of the three is set on the request.
     */
    public static void requestGet(Map<String, Object> params, String url, String path, Callback<?> callback) {
        requestGet(params, url, path, -1, -1, null, callback);
    }

    public static void requestGet(Map<String, Object> params, List<String> urls, String path, Callback<?> callback) {
        requestGet(params, urls, path, -1, -1, null, callback);
    }

    public static void requestGet(Map<String, Object> params, String url, String path, long timeoutMillis, int
            maxSwitchTimes, String probePath, Callback<?> callback) {
        // A null or empty url throws before any request is built, so the callback receives no
        // event at all.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException();
        }
        // The header is removed first and then set, so the request carries this fixed User-Agent
        // value in place of any earlier one.
        Request request = HttpClientUtils.doGet(url)
                .removeHeader("User-Agent")
                .setHeaders("User-Agent", "Mozilla/5.0 ObraTix");
        // Null or empty params leave the request without parameters instead of setting an empty
        // map.
        if (params != null && !params.isEmpty()) {
            request.setParams(params);
        }
        if (!TextUtils.isEmpty(path)) {
            request.setRequestPath(path);
        }
        if (timeoutMillis > 0) {
            // Milliseconds are divided by 1000 with truncation. For example, 2500 gives 2, and any
            // value from 1 to 999 passes the check but sets 0.
            request.setTimeout(timeoutMillis / 1000);
        }
        // The switch count is applied only when positive; zero or negative leaves it unset.
        if (maxSwitchTimes > 0) {
            request.setMaxSwitchTimes(maxSwitchTimes);
        }
        // The probe path is set only when non-empty. BaseToModel passes its verifyChannel through
        // this argument.
        if (!TextUtils.isEmpty(probePath)) {
            request.setProbePath(probePath);
        }
        request.execute(callback);
    }

    public static void requestGet(Map<String, Object> params, List<String> urls, String path, long timeoutMillis, int
            maxSwitchTimes, String probePath, Callback<?> callback) {
        // A null or empty list throws before any request is built.
        if (urls == null || urls.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // The whole list goes to doGet. The header and option steps below match the single-URL
        // overload exactly.
        Request request = HttpClientUtils.doGet(urls)
                .removeHeader("User-Agent")
                .setHeaders("User-Agent", "Mozilla/5.0 ObraTix");
        if (params != null && !params.isEmpty()) {
            request.setParams(params);
        }
        if (!TextUtils.isEmpty(path)) {
            request.setRequestPath(path);
        }
        if (timeoutMillis > 0) {
            request.setTimeout(timeoutMillis / 1000);
        }
        if (maxSwitchTimes > 0) {
            request.setMaxSwitchTimes(maxSwitchTimes);
        }
        if (!TextUtils.isEmpty(probePath)) {
            request.setProbePath(probePath);
        }
        request.execute(callback);
    }


    public static void requestPost(Map<String, Object> params, String url, String path, Callback<?> callback) {
        requestPost(params, url, path, -1, -1, null, callback);
    }

    public static void requestPost(Map<String, Object> params, String url, String path, long timeoutMillis, int
            maxSwitchTimes, String probePath, Callback<?> callback) {
        // Same guard as the GET variant: an empty url throws before the callback is involved.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException();
        }
        Request request = HttpClientUtils.doPost(url)
                .removeHeader("User-Agent")
                .setHeaders("User-Agent", "Mozilla/5.0 ObraTix");
        if (params != null && !params.isEmpty()) {
            request.setParams(params);
        }
        if (!TextUtils.isEmpty(path)) {
            request.setRequestPath(path);
        }
        if (timeoutMillis > 0) {
            request.setTimeout(timeoutMillis / 1000);
        }
        if (maxSwitchTimes > 0) {
            request.setMaxSwitchTimes(maxSwitchTimes);
        }
        if (!TextUtils.isEmpty(probePath)) {
            request.setProbePath(probePath);
        }
        request.execute(callback);
    }

    public static void requestPost(Map<String, Object> params, List<String> urls, String path, Callback<?> callback) {
        requestPost(params, urls, path, -1, -1, null, callback);
    }

    public static void requestPost(Map<String, Object> params, List<String> urls, String path, long timeoutMillis, int
            maxSwitchTimes, String probePath, Callback<?> callback) {
        // Throws on a null or empty list. BaseToModel reaches this overload with the list from
        // getUrls.
        if (urls == null || urls.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // POST counterpart of the list GET overload, with identical header and option handling.
        Request request = HttpClientUtils.doPost(urls)
                .removeHeader("User-Agent")
                .setHeaders("User-Agent", "Mozilla/5.0 ObraTix");
        if (params != null && !params.isEmpty()) {
            request.setParams(params);
        }
        if (!TextUtils.isEmpty(path)) {
            request.setRequestPath(path);
        }
        if (timeoutMillis > 0) {
            request.setTimeout(timeoutMillis / 1000);
        }
        if (maxSwitchTimes > 0) {
            request.setMaxSwitchTimes(maxSwitchTimes);
        }
        if (!TextUtils.isEmpty(probePath)) {
            request.setProbePath(probePath);
        }
        request.execute(callback);
    }

}

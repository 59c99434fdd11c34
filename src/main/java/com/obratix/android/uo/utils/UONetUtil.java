package com.obratix.android.uo.utils;

import com.obratix.android.uo.Constants;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 公共请求头
 */
public class UONetUtil {
    /**
     * setHeader replaces any header already set under these names; HttpManager.executeForString
     * later copies them onto the connection.
     */
    public static void addCommonHeaders(HttpUriRequest request) {
        request.setHeader("User-Agent", Constants.BILIBILI_HTTP_UA_GAMESDK);
        request.setHeader("Accept", "application/json");
    }
}

package com.obratix.android.uo.api;

import android.content.Context;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 执行请求并返回应答文本
 */
public class HttpManager {
    private static final int TIMEOUT_MS = 15000;

    private static final CloseableHttpClient sClient = HttpClients.custom()
            .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
                    .setSocketTimeout(TIMEOUT_MS).build())
            .build();

    public static String executeForString(Context context, HttpUriRequest request) throws HttpException, IOException {
        HttpResponse response = sClient.execute(request);
        int status = response.getStatusLine().getStatusCode();
        String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "utf-8");
        if (status != 200) {
            throw new HttpException("HTTP " + status + " " + request.getURI());
        }
        return body;
    }
}

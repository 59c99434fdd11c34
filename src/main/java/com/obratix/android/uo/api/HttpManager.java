package com.obratix.android.uo.api;

import android.content.Context;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;

/**
 * 执行请求并返回应答文本。JVM 属性 uo.host.override（"原地址=新地址"，多项以逗号分隔）
 * 可把固定写在代码里的服务地址指向别处，例如本机的替身服务。
 */
public class HttpManager {
    private static final int TIMEOUT_MS = 15000;

    private static final CloseableHttpClient sClient = HttpClients.custom()
            .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
                    .setSocketTimeout(TIMEOUT_MS).build())
            .build();

    public static String executeForString(Context context, HttpUriRequest request) throws HttpException, IOException {
        String uri = request.getURI().toString();
        for (String rule : System.getProperty("uo.host.override", "").split(",")) {
            String[] fromTo = rule.split("=", 2);
            if (fromTo.length == 2 && uri.startsWith(fromTo[0]) && request instanceof HttpRequestBase) {
                ((HttpRequestBase) request).setURI(URI.create(fromTo[1] + uri.substring(fromTo[0].length())));
            }
        }
        HttpResponse response = sClient.execute(request);
        int status = response.getStatusLine().getStatusCode();
        String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "utf-8");
        if (status != 200) {
            throw new HttpException("HTTP " + status + " " + request.getURI());
        }
        return body;
    }
}

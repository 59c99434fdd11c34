/*
 * Retries an OkHttp request against a list of alternate scheme-and-host bases when it fails. The
 * list comes from the shared SchemaHostList and is chosen by URL path: the config path, the
 * report-upload path, or everything else. On a non-200 response or an IOException, Sniffer probes
 * forward from the next index for an entry that answers 200, and the request's scheme and host are
 * rewritten to that entry before retrying. On a 200, the list matching the request's path is
 * rotated so the host that worked comes first; the config path is the exception.
 */
package com.android.data.sdk.net;

import android.net.Uri;
import android.text.TextUtils;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.BaseContext;
import com.android.data.sdk.domain.model.SchemaHostList;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <pre>
 *     desc   : 域名拦截器
 * </pre>
 */
public class MultiDomainInterceptor implements Interceptor {

    private PreDefined context;

    public MultiDomainInterceptor(PreDefined context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return proceed(chain);
    }

    /**
     * 域名拦截器
     *
     * @param chain 拦截器链
     * @return response
     * @throws IOException exception
     */
    private Response proceed(Chain chain) throws IOException {
        Request request = chain.request();
        BaseContext baseContext = BaseContext.getInstance();
        // The singleton's SchemaHostList is shared across requests; getSchemaHostList and
        // getSchemaFreeHostList hand back copies, while getConfigSchemaHostList returns its
        // internal list itself.
        SchemaHostList schemaHostLists = baseContext.getSchemaHostList();
        Sniffer sniffer = new Sniffer(context);
        ArrayList<String> schemaHostList;
        try {
            if (request.url().toString().contains("/app/time/conf")) {
                schemaHostList = schemaHostLists.getConfigSchemaHostList();
            } else if (request.url().toString().contains("/api/realtime_log/data_report_upload")) {
                schemaHostList = schemaHostLists.getSchemaFreeHostList();
            } else {
                schemaHostList = schemaHostLists.getSchemaHostList();
            }
        } catch (Throwable t) {
            // An empty list makes every retry check below false, so the first response is returned
            // or its IOException rethrown.
            schemaHostList = new ArrayList<>();
        }
        // Index 0 stands for the request as first sent, so fallback probing always begins at entry
        // 1.
        int index = 0;
        do {
            try {
                Response response = chain.proceed(request);
                if (response.code() != 200) {
                    //priority from low to high
                    //整理顺序，就是将可用的放在队列的头部，这样就不走下面的循环了的
                    if (index < schemaHostList.size() - 1) {
                        // The chain takes a new request only once this response is closed.
                        response.close();
                        // The old response is closed above before a new request goes down the
                        // chain. sniff returns the first index at or after 1 + index whose probe
                        // gives 200; e.g. with entries [a, b, c] at index 0, if b fails and c
                        // answers, index becomes 2.
                        index = sniffer.sniff(1 + index, schemaHostList);
                        String schemaHost = schemaHostList.get(index);
                        //exception repair
                        request = execute(schemaHost, request);
                        continue;
                    }
                } else {
                    HttpUrl httpUrl = request.url();
                    // The rotation uses the scheme and host of the request that succeeded, which
                    // may be a rewritten fallback, so that entry leads the next request's list.
                    if (!request.url().toString().contains("/app/time/conf")) {//若不是获取心跳的接口
                        if (request.url().toString().contains("/api/realtime_log/data_report_upload")) {//若是上报数据的接口
                            schemaHostLists.sortSchemaFreeHosts(httpUrl.scheme(), httpUrl.host());
                        } else {
                            schemaHostLists.sortSchemaHosts(httpUrl.scheme(), httpUrl.host());
                        }
                    }
                }
                return response;
            } catch (IOException e) {
                if (index < schemaHostList.size() - 1) {
                    // ++index advances past the host that just threw, matching the 1 + index used
                    // for non-200 responses.
                    index = sniffer.sniff(++index, schemaHostList);
                    String schemaHost = schemaHostList.get(index);
                    request = execute(schemaHost, request);
                } else {
                    // Once the last entry has failed, the IOException reaches the caller.
                    throw e;
                }
            }
        } while (index < schemaHostList.size());
        return null;
    }


    /**
     * exception repair
     */
    private Request execute(String schemaHost, Request request) {
        if (!TextUtils.isEmpty(schemaHost)) {
            Uri ipUri = Uri.parse(schemaHost);
            if (ipUri != null) {
                //The new url
                HttpUrl newUrl = request.url().newBuilder()
                        .scheme(ipUri.getScheme())//http or https
                        .host(ipUri.getHost())//ip or domain
                        .build();//builder
                request = request.newBuilder().url(newUrl).build();//new request and url
            }
        }
        return request;//将更新后的请求返回
    }
}

/*
 * Tries the same request against a list of hosts in order and returns the first result. Subclasses
 * supply doRequest for one base URL, and Execute drives the retries.
 */
package com.obratix.android.uo.api;

import com.obratix.android.uo.utils.LogUtils;

import org.apache.http.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 依次在域名列表上执行同一请求：网络或HTTP错误时换下一个域名，返回第一个结果
 */
public abstract class BSGameAuthOperation<T> {

    public abstract T doRequest(String baseUrl) throws ObraTixProxyApiException, HttpException, IOException;

    /**
     * Only HttpException and IOException move on to the next host; an ObraTixProxyApiException
     * thrown by doRequest leaves at once, and the remaining hosts are not tried.
     */
    public T Execute(int startIndex, LinkedList<String> hosts, String tag) throws ObraTixProxyApiException {
        Exception last = null;
        // The loop runs over a copy, so changes to hosts during the loop do not disturb it. For
        // hosts [a, b, c], startIndex 1 tries b then c, and a startIndex of 3 or more gives an
        // empty range; a negative startIndex makes subList throw.
        for (String host : new ArrayList<>(hosts).subList(Math.min(startIndex, hosts.size()), hosts.size())) {
            try {
                return doRequest(host);
            } catch (HttpException | IOException e) {
                LogUtils.e(tag + " failed on " + host + ": " + e);
                last = e;
            }
        }
        // With no host tried, the message names the tag; otherwise the last network error becomes
        // the cause.
        throw last == null ? new ObraTixProxyApiException(tag + ": no host") : new ObraTixProxyApiException(last);
    }
}

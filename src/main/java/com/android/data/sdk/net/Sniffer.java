/*
 * Finds the first reachable entry in a host list by probing each one from a start index with
 * API.sniff. It uses a fresh OkHttpClient whose connect and read timeouts come from BaseContext's
 * sniff timeout and which does not retry on connection failure.
 */
package com.android.data.sdk.net;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.API;
import com.android.data.sdk.api.BaseContext;
import com.android.data.sdk.domain.model.Timeout;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * <pre>
 *     desc   : 嗅探
 * </pre>
 */
public class Sniffer {

    private PreDefined context;

    public Sniffer(PreDefined context) {
        this.context = context;
    }

    /**
     * 嗅探
     *
     * @param schemaHostList 地址列表
     * @return index
     */
    public int sniff(int startIndex, List<String> schemaHostList) {
        // A null list returns startIndex unchanged.
        if (schemaHostList != null) {
            int len = schemaHostList.size();
            BaseContext baseContext = BaseContext.getInstance();
            Timeout timeout = baseContext.getSniffTimeout();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeout.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(timeout.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();

            // A probe that throws an IOException or returns a code other than 200 moves the search
            // on to the next entry.
            for (; startIndex < len; startIndex++) {
                String schemaHost = schemaHostList.get(startIndex);
                try {
                    int code = new API(context).sniff(client, schemaHost);
                    if (code == 200) {//若是200
                        return startIndex;
                    }
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
        // If no entry answers 200, the loop leaves startIndex at the list size; e.g. starting at 1
        // with three entries all failing returns 3.
        return startIndex;
    }
}

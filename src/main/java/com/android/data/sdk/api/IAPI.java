/*
 * Network contract of the data SDK, covering CDN hot config, remote config, heartbeat, a
 * reachability sniff and event reports; most calls answer through APICallback or CDNCallback.
 */
package com.android.data.sdk.api;

import android.content.Context;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.domain.model.DataUpModel;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * The calls the data SDK makes to its servers.
 */
public interface IAPI {
    void getCDNData(Context context, CDNCallback cdnCallback);

    void getConfig(Context context, DataUpModel dataUpModel, APICallback callback);

    void heartBeat(DataUpModel dataUpModel, PreDefined context, Context c);

    /**
     * sniff alone returns a value and throws IOException, while report has no callback at all.
     */
    int sniff(OkHttpClient client, String baseUrl) throws IOException;

    void report(Context context, HashMap<String, Object> bodyMap);

    void reportData(Context context, HashMap<String, Object> bodyMap, APICallback callback);
}

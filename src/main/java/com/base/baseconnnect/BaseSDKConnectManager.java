/*
 * Lazily created singleton that forwards custom events, unchanged, to the tracking SDK's Track
 * instance.
 */
package com.base.baseconnnect;

import com.base.trackingdata.Track;

import java.util.Map;

/**
 * 基础库与埋点 SDK 的连接
 */
public class BaseSDKConnectManager {
    private static volatile BaseSDKConnectManager instance;

    private BaseSDKConnectManager() {
    }

    public static BaseSDKConnectManager getInstance() {
        if (instance == null) {
            synchronized (BaseSDKConnectManager.class) {
                if (instance == null) {
                    instance = new BaseSDKConnectManager();
                }
            }
        }
        return instance;
    }

    public void reportCustomEvent(boolean realTime, String pageName, String eventId, String modelName,
                                  String logLevel, Map<String, String> ext) {
        // Every argument, including realTime and the ext map, is passed through as given; nothing
        // is added or checked here.
        Track.getInstance().reportCustomEvent(realTime, pageName, eventId, modelName, logLevel, ext);
    }
}

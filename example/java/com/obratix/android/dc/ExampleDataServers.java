/*
 * Points the data SDK's Config hosts at one base URL and registers the game's key with
 * DataCollectEndpoints. It lives in Config's package so it can write those package-level fields.
 */
package com.obratix.android.dc;

import localserver.DataCollectEndpoints;

/**
 * The example game's data-collection servers: the data SDK's host settings (package fields of Config)
 * pointed at the local stand-in.
 */
public final class ExampleDataServers {
    private ExampleDataServers() {
    }

    public static void pointAt(String base, String appId, String appKey) {
        // The chained assignments make both fields refer to the same one-element array.
        Config.HTTP_LIST = Config.HTTPS_LIST = new String[]{base};
        Config.GAMESDK_FREE_DATA_URL = Config.GAMESDK_FREE_DATA_SECURE_URL = new String[]{base};
        Config.CDN_URL = base + DataCollectEndpoints.CDN_PATH;
        Config.GAME_INFO_URL = Config.GAME_INFO_URL_NET = base + DataCollectEndpoints.REPORT_PATH;
        DataCollectEndpoints.APP_KEYS.put(appId, appKey);
    }
}

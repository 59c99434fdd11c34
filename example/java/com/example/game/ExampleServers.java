/*
 * Starts the local server and writes its base URL into every server setting the SDK reads: the
 * gateway list, the device-update list, the game-info URL, the host override property and, through
 * ExampleDataServers, the data-collection hosts. Also registers the example app id and key with
 * the backend endpoints. Called from ExampleGameApplication before BSGameApplication's attach
 * step.
 */
package com.example.game;

import com.obratix.android.dc.ExampleDataServers;
import com.obratix.android.uo.Constants;

import localserver.StandInServer;
import localserver.UoBackendEndpoints;

/**
 * The example game's server settings: every maker's server the SDK calls is the local stand-in, reached
 * through the settings the SDK reads (gateway list, report host, data hosts, host override property).
 */
public final class ExampleServers {
    public static final String APP_ID = "7001";
    public static final String APP_KEY = "example_app_key";

    private ExampleServers() {
    }

    public static StandInServer start() {
        StandInServer server = StandInServer.start();
        String base = server.baseUrl();
        UoBackendEndpoints.registerGame(APP_ID, APP_KEY);
        Constants.setHttpList(base);
        // addFirst puts the local server ahead of any entries already in the list.
        Constants.deviceUpdateList.addFirst(base);
        Constants.GAME_INFO_URL = base;
        // Hosts written in the code: the gateway's, and the static config host's, matched by its prefix (the rest
        // of its address rides along as a query).
        System.setProperty("uo.host.override", "https://api.example=" + base
                + ",https://static.=" + base + "/gamesdk/uoSdkHotConfig.json?host=static.");
        ExampleDataServers.pointAt(base, APP_ID, APP_KEY);
        return server;
    }
}

/*
 * Holds static settings shared across the client: caller identity, access token, extra pairs, a
 * host list and a probe path.
 */
package com.gs.cloudstorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CSConfig {

    public static String gameId;
    public static String channelId;
    public static String uid;
    public static String gameVersion;

    public static String accessToken;

    public static Map<String, String> ext;

    /**
     * Each single call is synchronized, but iterating requires holding this list's lock.
     */
    public static final List<String> hosts = Collections.synchronizedList(new ArrayList<>());

    public static String probePath = "/api/client/verify_channel";

    /**
     * Refills the same final list in place.
     */
    public static void resetHosts(List<String> hosts) {
        CSConfig.hosts.clear();
        CSConfig.hosts.addAll(hosts);
    }

}

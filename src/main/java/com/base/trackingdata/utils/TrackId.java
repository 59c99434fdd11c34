/*
 * getTrackId returns an empty string until buildTrackId runs, and each build replaces it with a
 * fresh random UUID.
 */
package com.base.trackingdata.utils;

import java.util.UUID;

/**
 * 本次进程的 trace_id
 */
public class TrackId {

    private static String trackId = "";

    public static void buildTrackId() {
        trackId = UUID.randomUUID().toString();
    }

    public static String getTrackId() {
        return trackId;
    }
}

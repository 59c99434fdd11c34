/*
 * Declares the tracking entry points callers use, grouped by source: native events, H5 page events
 * and Flutter events, plus login binding, automatic tracking and network-error reporting. Most
 * methods share the realTime, pageName, eventId, modelId, logLevel and ext_msg parameters, and
 * variants add only what their kind needs, such as exposure start and end times or a page title
 * and url.
 */
package com.base.trackingdata.dispather;

import com.base.trackingdata.http.StringCallback;

import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 埋点对外接口
 */
public interface BaseAPI {

    void reportEvent(String event_id, Map<String, String> extend);

    /**
     * Unlike the realTime overloads below, these take modelId before eventId; since both are
     * strings, a swapped order still compiles.
     */
    void reportCustomEvent(String pageName, String modelId, String eventId, Map<String, String> ext_msg, StringCallback callback);

    /**
     * Adds retryNum to the overload above; the callback receives either the response text or the
     * exception.
     */
    void reportCustomEvent(String pageName, String modelId, String eventId, Map<String, String> ext_msg, int retryNum, StringCallback callback);

    void reportCustomEvent(boolean realTime, String pageName, String eventId, String modelId, String logLevel, Map<String, String> ext_msg);

    void reportClickEvent(boolean realTime, String pageName, String eventId, String modelId, String logLevel, Map<String, String> ext_msg);

    void reportPageViewEvent(boolean realTime, String pageName, String eventId, String modelId, String logLevel, Map<String, String> ext_msg);

    /**
     * The exposure variants append a start time and an end time, both long, after the extension
     * map.
     */
    void reportExposureEvent(boolean realTime, String pageName, String eventId, String modelId, String logLevel,
                             Map<String, String> ext_msg, long exposureStartTime, long exposureEndTime);

    void reportSystemEvent(boolean realTime, String pageName, String eventId, String modelId, String logLevel, Map<String, String> ext_msg);

    void reportClickH5Event(boolean realTime, String pageName, String eventId, String modelId, String logLevel, Map<String, String> ext_msg);

    /**
     * H5 page views insert title and url, which TrackModel also holds, between logLevel and
     * ext_msg.
     */
    void reportPageViewH5Event(boolean realTime, String pageName, String eventId, String modelId, String logLevel,
                               String title, String url, Map<String, String> ext_msg);

    void reportExposureH5Event(boolean realTime, String pageName, String eventId, String modelId, String logLevel,
                               String title, String url, Map<String, String> ext_msg, long exposureStartTime, long exposureEndTime);

    /**
     * Product events take no realTime flag, modelId or logLevel, unlike the other report methods.
     */
    void reportProductEvent(String pageName, String eventId, Map<String, String> ext_msg);

    /**
     * BI events take a realTime flag but no modelId or logLevel.
     */
    void reportBIEvent(boolean realTime, String pageName, String eventId, Map<String, String> ext_msg);

    /**
     * The Flutter methods mirror the native click, page view, exposure, custom and system
     * signatures one for one.
     */
    void reportFlutterClickEvent(boolean realTime, String pageName, String eventId, String modelId, String logLevel, Map<String, String> ext_msg);

    void reportFlutterPvEvent(boolean realTime, String pageName, String eventId, String modelId, String logLevel, Map<String, String> ext_msg);

    void reportFlutterExposureEvent(boolean realTime, String pageName, String eventId, String modelId, String logLevel,
                                    Map<String, String> ext_msg, long exposureStartTime, long exposureEndTime);

    void reportFlutterCustomEvent(boolean realTime, String pageName, String eventId, String modelId, String logLevel, Map<String, String> ext_msg);

    void reportFlutterSystemEvent(boolean realTime, String pageName, String eventId, String modelId, String logLevel, Map<String, String> ext_msg);

    void trackLogin(String userId);

    /**
     * Overload that binds an openId alongside the user id.
     */
    void trackLogin(String userId, String openId);

    void autoTrack(String viewName, JSONObject properties);

    boolean isAutoTrackEnabled();

    /**
     * Takes the okhttp3 Request that failed together with its error message and error code, both
     * as strings.
     */
    void reportNetwork(Request request, String errorMsg, String errorCode);
}

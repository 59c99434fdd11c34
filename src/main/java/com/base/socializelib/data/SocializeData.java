/*
 * Routes share-panel tracking events to the Track singleton at normal log level. "pageView" goes
 * to the page-view report, and any other type string, null included, goes to the click report,
 * because the constant-first equals never throws.
 */
package com.base.socializelib.data;

import com.base.trackingdata.Track;
import com.base.trackingdata.constants.LogLevel;

import java.util.Map;

/**
 * 分享面板埋点
 */
public class SocializeData {

    /**
     * @param type     "pageView" 或 "click"
     * @param eventId  事件，如 "panel"、"cancel"、"share"
     * @param pageName 页面
     */
    public static void trackData(String type, String eventId, String pageName, Map<String, String> ext) {
        if ("pageView".equals(type)) {
            Track.getInstance().reportPageViewEvent(false, pageName, eventId, "", LogLevel.normal.getLevel(), ext);
        } else {
            Track.getInstance().reportClickEvent(false, pageName, eventId, "", LogLevel.normal.getLevel(), ext);
        }
    }
}

/*
 * Splits a dotted event id and routes it either to product-event tracking or, when it is not in
 * three parts, to a plain log entry. trackTwoDotData checks for exactly page.event.type, turns the
 * third part into an EventType and calls one of the trackData methods, which report through a new
 * LogInterface. The static currentPageName is shared state: a "start" event records its page, and
 * the fallback log entry uses that page name.
 */
package com.gs.general.base.track;

import android.text.TextUtils;

import com.base.trackingdata.constants.LogLevel;
import com.gs.general.base.constants.EventType;
import com.gs.general.base.service.ILogService;

import java.util.HashMap;
import java.util.Map;

public class TrackUtil {

    /**
     * Stays empty until trackData receives an event id that is exactly "start"; it is read and
     * written without synchronisation.
     */
    public static String currentPageName = "";

    /**
     * Passes a new empty map, so the reported extension is never null on this path.
     */
    public static void trackTwoDotData(String eventId) {
        trackTwoDotData(eventId, new HashMap<String, String>());
    }

    /***
     * 上报格式：page_name.event_id.event_type
     *
     * @param extension
     */
    public static void trackTwoDotData(String eventId, Map<String, String> extension) {
        try {
            if (!TextUtils.isEmpty(eventId)) {
                // split takes a regex, so the dot is escaped. "home.start.view" gives three parts,
                // while "home.view" or "a.b.c.d" fail the length check and fall through to the
                // plain log below.
                String[] desc = eventId.split("\\.");
                if (desc.length == 3) {
                    EventType eventType = EventType.convertFromType(desc[2]);
                    // When the third part is not a known type, the whole dotted id is kept as the
                    // event id and reported as it stands.
                    if (eventType == null) {
                        trackData(desc[0], eventId, extension);
                    } else {
                        trackData(desc[0], desc[1], eventType, extension);
                    }
                    // Returns only after a three-part id has been routed. Empty ids, other part
                    // counts and exceptions thrown in this block all reach the log fallback.
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            ILogService logService = new LogInterface();
            // The fallback records the raw id as a custom event under the last recorded page name,
            // at normal level, with the caller's map.
            logService.logData(eventId, currentPageName, LogLevel.normal.getLevel(), extension);
        } catch (Throwable e) {
            //Do nothing
        }
    }


    private static void trackData(String pageName, String eventId, Map<String, String> extensions) {
        try {
            if ("start".equals(eventId)) {
                currentPageName = pageName;
            }
            ILogService logService = new LogInterface();
            logService.trackProductEvent(pageName, eventId, extensions);
        } catch (Throwable e) {
            //Do nothing
        }
    }

    public static void trackData(String pageName, String eventId, EventType eventType, Map<String, String> extensions) {
        try {
            // A start event records its page before reporting, so later fallback logs are
            // attributed to that page.
            if ("start".equals(eventId)) {
                currentPageName = pageName;
            }

            ILogService logService = new LogInterface();
            logService.trackProductEvent(pageName, eventId, eventType, extensions);
        } catch (Throwable e) {
            //Do nothing
        }
    }
}

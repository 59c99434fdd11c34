/*
 * Reports tracking events through the Track singleton. A log type string is mapped to the click,
 * page-view or custom report call, and product events are sent with extra login bookkeeping. Each
 * Track call is made inside a catch of Throwable, so a failing tracker never reaches the caller.
 * The four-argument trackProductEvent composes a dotted id and then runs through the
 * three-argument one. No state is kept between calls.
 */
package com.gs.general.base.track;

import android.text.TextUtils;

import com.base.trackingdata.Track;
import com.gs.general.base.constants.EventType;

import java.util.HashMap;
import java.util.Map;

public class LogPresenter {

    /**
     * 点击事件
     */
    public static final String CLICK = "click";
    /**
     * PV（Page_View）：页面浏览事件
     */
    public static final String PV = "pageView";
    /**
     * 自定义事件
     */
    public static final String CUSTOM = "custom";

    /**
     * A null or empty logType returns before anything is reported, and every report made here
     * passes true as its first argument.
     */
    public static void trackData( String logType, String page_name, String event_id, String modelName,String logLevel, Map<String, String> extension) {
        try {
            if (TextUtils.isEmpty(logType)) {
                return;
            }
            switch (logType) {
                case CLICK:
                    Track.getInstance().reportClickEvent(true, page_name, event_id, modelName,logLevel, extension);
                    break;
                case PV:
                    Track.getInstance().reportPageViewEvent(true, page_name, event_id, modelName,logLevel, extension);
                    break;
                case CUSTOM:
                    Track.getInstance().reportCustomEvent(true, page_name, event_id, modelName,logLevel, extension);
                    break;
                // A type other than the three constants falls through silently and nothing is
                // reported.
                default:
                    break;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Always reports as a custom event, the same call trackData makes for CUSTOM, so no type check
     * is needed here.
     */
    public static void logData(String pageName, String event_id, String modelName,String logLevel, Map<String, String> extension) {

        try {
            Track.getInstance().reportCustomEvent(true, pageName, event_id, modelName,logLevel, extension);
        } catch (Throwable e) {

        }
    }

    public static void trackProductEvent(String pageName, String event_id, Map<String, String> extensions) {
        try {
            // 登录页面展示时，先上报对应的登录开始事件
            if ("oauth_login.page.view".equals(event_id)) {
                // The start event carries a null extension map, and it is sent before the
                // page-view event itself, so the start precedes the view in report order.
                Track.getInstance().reportProductEvent(pageName, "oauth_login.start.api", null);

            } else if ("phone_login.page.view".equals(event_id)) {
                Track.getInstance().reportProductEvent(pageName, "phone_login.start.api", null);

            } else if ("account_login.page.view".equals(event_id)) {
                Track.getInstance().reportProductEvent(pageName, "account_login.start.api", null);
            }

            // Only the phone login finish click is renamed: "phone_login.finish.click" is reported
            // as "phone_login.finish.api", and the click id itself is not sent. Every other id
            // goes out unchanged.
            String preEvent_id = event_id;
            if ("phone_login.finish.click".equals(preEvent_id)) {
                preEvent_id = "phone_login.finish.api";
            }

            Track.getInstance().reportProductEvent(pageName, preEvent_id, extensions);
        } catch (Throwable e) {

        }
    }

    public static void trackProductEvent(String page_name, String event_id, EventType event_type, Map<String, String> extensions) {
        if (extensions == null) {
            extensions = new HashMap<>();
        }

        // Uses the same id format as LogInterface; for example "pay", "confirm" and a type giving
        // "view" yield "pay.confirm.view". That id then goes through the login start and rename
        // checks above.
        String eventId = page_name + "." + event_id + "." + event_type.getType();
        trackProductEvent(page_name, eventId, extensions);
    }
}

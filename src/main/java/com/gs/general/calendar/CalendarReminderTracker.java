/*
 * Reports each step of the calendar reminder flow as a telemetry event. Every public method picks
 * an event name and an EventType, builds a string map of parameters, and passes it through track
 * to TrackUtil.trackData under the fixed page "calendar". Three builders share the work: params
 * holds only the course, timeParams adds the event window and lead minutes, and resultParams adds
 * a result flag, a message and a code. Each call makes a fresh HashMap, so no parameter state is
 * shared between calls.
 */
package com.gs.general.calendar;

import com.gs.general.base.constants.EventType;
import com.gs.general.base.track.TrackUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 日历提醒埋点：每一步上报为产品事件 calendar.<event>.<type>
 */
public class CalendarReminderTracker {
    /**
     * Page name sent with every event from this class.
     */
    private static final String PAGE = "calendar";

    public static void trackRequestPermission(String course) {
        track("request_permission", EventType.API, params(course));
    }

    public static void trackGuideSettingClick(String course) {
        track("guide_setting", EventType.CLICK, params(course));
    }

    public static void trackGuideCancelClick(String course) {
        track("guide_cancel", EventType.CLICK, params(course));
    }

    public static void trackPermissionGuideView(String course) {
        track("permission_guide", EventType.VIEW, params(course));
    }

    public static void trackPermissionCheckEntry(String course) {
        track("check_permission", EventType.API, params(course));
    }

    public static void trackAddReminder(String course, long beginTime, long endTime, int earlyMinutes) {
        track("add_reminder", EventType.API, timeParams(course, beginTime, endTime, earlyMinutes));
    }

    public static void trackPermissionAndReminder(String course, long beginTime, long endTime, int earlyMinutes) {
        track("permission_and_reminder", EventType.API, timeParams(course, beginTime, endTime, earlyMinutes));
    }

    public static void trackAgreePermission(String course) {
        track("agree_permission", EventType.CLICK, params(course));
    }

    public static void trackRefusePermission(String course) {
        track("refuse_permission", EventType.CLICK, params(course));
    }

    /**
     * Sends result as given, with no msg or code, under the same event name that
     * trackPermissionCheckFail uses with result 0.
     */
    public static void trackPermissionCheck(String course, int result) {
        Map<String, String> params = params(course);
        params.put("result", String.valueOf(result));
        track("check_permission_result", EventType.API, params);
    }

    public static void trackPermissionCheckFail(String course, String msg, int code) {
        track("check_permission_result", EventType.API, resultParams(course, 0, msg, code));
    }

    /**
     * Success is encoded as result 1 with an empty message and code 0; the failure methods send
     * result 0.
     */
    public static void trackPermissionSuccess(String course) {
        track("request_permission_result", EventType.API, resultParams(course, 1, "", 0));
    }

    public static void trackPermissionFail(String course, String msg, int code) {
        track("request_permission_result", EventType.API, resultParams(course, 0, msg, code));
    }

    /**
     * Unlike the permission result methods, this one takes the result value from the caller.
     */
    public static void trackAddReminderResult(String course, int result, String msg, int code) {
        track("add_reminder_result", EventType.API, resultParams(course, result, msg, code));
    }

    private static Map<String, String> params(String course) {
        Map<String, String> params = new HashMap<>();
        params.put("course", course);
        return params;
    }

    /**
     * Numbers are sent as their decimal text with no formatting or time zone applied, e.g.
     * earlyMinutes 15 becomes "15".
     */
    private static Map<String, String> timeParams(String course, long beginTime, long endTime, int earlyMinutes) {
        Map<String, String> params = params(course);
        params.put("begin_time", String.valueOf(beginTime));
        params.put("end_time", String.valueOf(endTime));
        params.put("early_minutes", String.valueOf(earlyMinutes));
        return params;
    }

    /**
     * msg is stored as given, so a null message becomes a null map value; code 0 becomes "0".
     */
    private static Map<String, String> resultParams(String course, int result, String msg, int code) {
        Map<String, String> params = params(course);
        params.put("result", String.valueOf(result));
        params.put("msg", msg);
        params.put("code", String.valueOf(code));
        return params;
    }

    private static void track(String event, EventType type, Map<String, String> params) {
        TrackUtil.trackData(PAGE, event, type, params);
    }
}

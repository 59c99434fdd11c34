/*
 * Writes one event, and optionally one alert reminder, into the system calendar through the
 * CalendarContract provider. addCalendarEvent checks the activity and the read and write calendar
 * permissions, gets a calendar id from checkAndAddCalendarAccount, inserts the event row, and then
 * inserts the reminder row linked to the new event's id. Results go to the callback: onSuccess
 * with an empty Bundle, or onFailure with a message and GSCalendarManager.E_UNKNOWN_CODE.
 * Permissions are only checked here, never requested, so callers must obtain them first.
 */
package com.gs.general.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.gs.general.base.mvp.ICallback;
import com.gs.general.base.utils.PermissionFragment;

import java.util.TimeZone;

/**
 * Writes events into the system calendar through CalendarContract. When the device has no
 * calendar yet, a local one is created first.
 */
public class CalendarReminderUtils {
    /**
     * Both permissions must be granted before addCalendarEvent touches the provider.
     */
    public static final String[] PERMISSION_LIST = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    private static final String ACCOUNT_NAME = "gs_calendar";
    private static final String CALENDAR_NAME = "gs_calendar_reminder";

    /**
     * @param hasAlarm 是否添加提醒，提醒在开始前 earlyMinutes 分钟
     */
    public static void addCalendarEvent(Activity activity, String title, String description, long beginTime, long endTime,
                                        int earlyMinutes, boolean hasAlarm, ICallback<Bundle> callback) {
        // A null activity is reported through callback, so callback itself must not be null.
        if (activity == null) {
            callback.onFailure("activity is null", GSCalendarManager.E_UNKNOWN_CODE);
            return;
        }
        if (!PermissionFragment.isGranted(activity, PERMISSION_LIST)) {
            callback.onFailure("no calendar permission", GSCalendarManager.E_UNKNOWN_CODE);
            return;
        }
        try {
            ContentResolver resolver = activity.getContentResolver();
            // Any id of 0 or more counts as a usable calendar; -1 comes only from a failed account
            // insert.
            long calendarId = checkAndAddCalendarAccount(resolver);
            if (calendarId < 0) {
                callback.onFailure("no calendar account", GSCalendarManager.E_UNKNOWN_CODE);
                return;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.DTSTART, beginTime);
            event.put(CalendarContract.Events.DTEND, endTime);
            // HAS_ALARM only flags the event; the alert itself comes from the Reminders row added
            // below.
            event.put(CalendarContract.Events.HAS_ALARM, hasAlarm ? 1 : 0);
            // Start and end are epoch milliseconds, and the device's default zone is recorded as
            // the event zone.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                callback.onFailure("insert event failed", GSCalendarManager.E_UNKNOWN_CODE);
                return;
            }
            if (hasAlarm) {
                ContentValues reminder = new ContentValues();
                // The reminder is tied to the event by the id parsed from the last segment of the
                // returned URI. If this insert fails, the event row stays in the calendar while
                // the callback reports failure.
                reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
                // Minutes before DTSTART, e.g. 10 alerts at beginTime minus 600000 ms.
                reminder.put(CalendarContract.Reminders.MINUTES, earlyMinutes);
                reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
                    callback.onFailure("insert reminder failed", GSCalendarManager.E_UNKNOWN_CODE);
                    return;
                }
            }
            callback.onSuccess(new Bundle());
        } catch (Exception e) {
            callback.onFailure(e.toString(), GSCalendarManager.E_UNKNOWN_CODE);
        }
    }

    /**
     * @return 第一个日历账户的 id，没有时新建本地账户；失败返回 -1
     */
    private static long checkAndAddCalendarAccount(ContentResolver resolver) {
        // Takes the first row of an unfiltered calendars query, whichever account owns it, in the
        // provider's default order.
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        // A null cursor and an empty table both fall through to creating a local calendar.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                // Closed in finally so that the early return inside try still releases the cursor.
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // 只有同步适配器可以新建日历账户
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = resolver.insert(uri, values);
        // parseId reads the new row id from the returned URI; a null URI maps to -1, which
        // addCalendarEvent reports as no account.
        return result == null ? -1 : ContentUris.parseId(result);
    }
}

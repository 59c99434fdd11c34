/*
 * Drives GSCalendarManager against an in-memory calendar provider registered under the calendar
 * authority, so that calendar, event and reminder inserts land in its tables. Each test either
 * grants permissions through the shadow application or sets the first-request flag in
 * GeneralSPUtils. That choice steers the request down one of three paths: straight to insertion,
 * through the permission fragment, or through a settings prompt dialog. Result captures whatever
 * reaches the ICallback.
 */
package com.gs.general.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.gs.general.base.mvp.ICallback;
import com.gs.general.base.utils.GeneralSPUtils;
import com.gs.general.base.utils.PermissionFragment;
import com.obratix.android.uo.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GSCalendarManagerTest {

    /** The device's calendar provider: rows per table, kept in memory. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Rows are keyed by the first path segment of the URI, such as events, reminders or
         * calendars; table() creates the entry on first access, whether that access is a query or
         * an insert.
         */
        final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        List<ContentValues> table(Uri uri) {
            return tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new ArrayList<>());
        }

        /**
         * Selection, arguments and sort are ignored: every row in the table comes back, with each
         * projected column read from the row and null where the row lacks it.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : table(uri)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = table(uri);
            // The stored row is a copy, so later changes to the caller's ContentValues do not
            // reach it.
            ContentValues row = new ContentValues(values);
            // Ids start at 1 and follow insertion order; the first insert into an empty table gets
            // _id 1, and the returned URI also ends in /1 because rows.size() is then 1.
            row.put("_id", rows.size() + 1L);
            rows.add(row);
            // clearQuery drops any query parameters the caller attached, so the result is the bare
            // table URI plus the new id.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static class Result implements ICallback<Bundle> {
        Bundle data;
        String msg;
        int code;

        public void onSuccess(Bundle data) {
            this.data = data;
        }

        public void onFailure(String msg, int code) {
            this.msg = msg;
            this.code = code;
        }

        public void onComplete() {
        }
    }

    private Activity activity;
    private CalendarProvider provider;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    /**
     * Grants every permission in CalendarReminderUtils.PERMISSION_LIST to the application, so the
     * manager's checks pass without any dialog.
     */
    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions(CalendarReminderUtils.PERMISSION_LIST);
    }

    @Test
    public void grantedPermissionAddsEventWithReminder() {
        grant();
        Result check = new Result();
        GSCalendarManager.getInstance().checkCalendarPermission(activity, "c", check);
        assertEquals(1, check.data.getInt("grantCode"));

        Result result = new Result();
        GSCalendarManager.getInstance().requestCalendarPermissionAndAddReminder(activity, "Raid", "Boss at 8",
                1_000_000L, 2_000_000L, 15, result);

        // If the call failed, its message becomes the assert message.
        assertNotNull(result.msg, result.data);
        ContentValues event = provider.tables.get("events").get(0);
        assertEquals("Raid", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("Boss at 8", event.getAsString(CalendarContract.Events.DESCRIPTION));
        assertEquals(1_000_000L, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        // Calendar id 1 is the _id of the first row in the calendars table, which the manager
        // created before inserting the event.
        assertEquals(1L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        ContentValues reminder = provider.tables.get("reminders").get(0);
        assertEquals(15, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
        // The reminder points at the event through the id from the event's insert URI, which is 1
        // for the first event.
        assertEquals(1L, (long) reminder.getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals(CalendarContract.Reminders.METHOD_ALERT, (int) reminder.getAsInteger(CalendarContract.Reminders.METHOD));
        // the local calendar was created because the device had none
        assertEquals(CalendarContract.ACCOUNT_TYPE_LOCAL,
                provider.tables.get("calendars").get(0).getAsString(CalendarContract.Calendars.ACCOUNT_TYPE));
    }

    @Test
    public void firstRequestDeniedBySystemAnswersFailure() {
        // With the first-request flag true and no grant, the request goes through the permission
        // fragment rather than a settings prompt.
        GeneralSPUtils.getInstance(activity).putBoolean(GSCalendarManager.SP_FIRST_CALENDAR_PERMISSION, true);
        Result check = new Result();
        GSCalendarManager.getInstance().checkCalendarPermission(activity, "c", check);
        assertEquals(0, check.data.getInt("grantCode"));

        Result result = new Result();
        GSCalendarManager.getInstance().requestCalendarPermissionAndAddReminder(activity, "Raid", "d", 1L, 2L, 5, result);
        // Idling commits the fragment transaction, so findFragmentByTag can find the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("GSPermissionFragment");
        String[] asked = CalendarReminderUtils.PERMISSION_LIST;
        // One result granted and one denied: a single denial is enough for the request to fail.
        fragment.onRequestPermissionsResult(0, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals("未开启日历权限", result.msg);
        assertEquals(GSCalendarManager.E_UNKNOWN_CODE, result.code);
        // An empty map means the provider was never even queried, because table() adds an entry on
        // any access.
        assertTrue(provider.tables.isEmpty());
        // without the grant, adding straight away fails too
        Result add = new Result();
        GSCalendarManager.getInstance().addCalendarReminder(activity, "Raid", "d", 1L, 2L, 5, add);
        assertEquals("日程添加失败", add.msg);
    }

    @Test
    public void laterRequestShowsSettingsPrompt() {
        // With the flag false, requestCalendarPermission shows a prompt dialog instead of asking
        // the system.
        GeneralSPUtils.getInstance(activity).putBoolean(GSCalendarManager.SP_FIRST_CALENDAR_PERMISSION, false);
        Result result = new Result();
        GSCalendarManager.getInstance().requestCalendarPermission(activity, "c", result);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(ResourceUtil.getId(activity, "tv_positive")).performClick();
        // The positive button opens the app's details screen in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        GSCalendarManager.getInstance().requestCalendarPermission(activity, "c", result);
        // The negative button ends the request with the same failure message as a denied grant.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(activity, "tv_negative")).performClick();
        assertEquals("未开启日历权限", result.msg);
    }
}

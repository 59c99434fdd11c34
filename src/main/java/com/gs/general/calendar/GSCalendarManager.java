/*
 * Handles calendar permission checks, permission requests and reminder creation for a given course
 * string, reporting each outcome through an ICallback and recording tracking events along the way.
 * Each public entry point wraps the caller's callback in one of the callback wrappers, which
 * deliver results on the main thread, replace failure messages with fixed text and log the result.
 * requestCalendarPermissionAndAddReminder chains the permission flow into addCalendarReminder once
 * permission succeeds. A shared-preferences flag records whether the one direct system request has
 * been used, so later requests without a rationale show a dialog pointing to the app settings
 * instead.
 */
package com.gs.general.calendar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.gs.general.base.mvp.ICallback;
import com.gs.general.base.utils.GeneralSPUtils;
import com.gs.general.base.utils.PermissionFragment;
import com.obratix.android.uo.utils.ResourceUtil;
import com.gs.general.base.widget.GeneralDialogTemplates;
import com.gs.general.calendar.callback.CalendarCheckCallbackWrapper;
import com.gs.general.calendar.callback.CalendarPermissionCallbackWrapper;
import com.gs.general.calendar.callback.CalendarReminderCallbackWrapper;

import java.util.List;

public class GSCalendarManager {
    public static int E_UNKNOWN_CODE = -100;
    public static String TAG = "GSCalendarManager";
    public static final String SP_FIRST_CALENDAR_PERMISSION = "first_calendar_permission";

    private GSCalendarManager() {
    }

    /**
     * The holder class is initialised only on the first call, and JVM class initialisation
     * guarantees the instance is created once even across threads.
     */
    public static GSCalendarManager getInstance() {
        return ManagerHolder.MANAGER;
    }

    private static final class ManagerHolder {
        static final GSCalendarManager MANAGER = new GSCalendarManager();
    }

    /**
     * An already granted permission list succeeds at once; otherwise this shows either the system
     * request or a settings guide. The caller receives failures with the permission wrapper's
     * fixed message, not the text passed here.
     */
    public void requestCalendarPermission(final Activity activity, final String course, final ICallback<Bundle> callback) {
        CalendarReminderTracker.trackRequestPermission(course);
        final CalendarPermissionCallbackWrapper<Bundle> callbackWrapper =
                new CalendarPermissionCallbackWrapper<>(course, callback);
        if (PermissionFragment.isGranted(activity, CalendarReminderUtils.PERMISSION_LIST)) {
            callbackWrapper.onSuccess(new Bundle());
            return;
        }
        if (activity == null || activity.isFinishing()) {
            callbackWrapper.onFailure("activity状态异常，申请权限失败", E_UNKNOWN_CODE);
            return;
        }
        // The rationale flag is true only after an earlier denial that did not block further
        // prompts; below API 23 it stays false, so the shared-preferences flag alone decides.
        boolean shouldShowRequestPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            shouldShowRequestPermission = activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR);
        }
        if (shouldShowRequestPermission) {
            requestPermission(activity, course, callbackWrapper);
        } else {
            // Only the very first denial-free request goes straight to the system dialog; afterwards guide to settings
            Boolean firstRequest = GeneralSPUtils.getInstance(activity.getApplicationContext()).getBoolean(SP_FIRST_CALENDAR_PERMISSION, true);
            // Example: on a fresh install with no rationale the flag reads true, is set to false,
            // and the system is asked; if that request is denied with prompts blocked, the next
            // call reads false and shows the settings dialog. The flag is written before the
            // request, so the first attempt is used up whatever the user does.
            if (firstRequest) {
                GeneralSPUtils.getInstance(activity.getApplicationContext()).putBoolean(SP_FIRST_CALENDAR_PERMISSION, false);
                requestPermission(activity, course, callbackWrapper);
            } else {
                // Posted so the dialog is built and shown on the main thread.
                CalendarReminderCallbackWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        String goToSetting = activity.getString(ResourceUtil.getStringId(activity, "gs_general_go_to_setting"));
                        Dialog dialog = GeneralDialogTemplates.createPromptDialog(activity, "日历权限提示", "您未授权日历访问权限，请到设置中开启日历权限后，在游戏当前页面再次预约", "", goToSetting, activity.getString(ResourceUtil.getStringId(activity, "gs_general_cancel")), new GeneralDialogTemplates.PromptDialogClickListener() {
                            @Override
                            public void onPositiveClicked(Dialog dialog) {
                                // This path reports nothing to the callback; the new state is seen
                                // only by checking again.
                                goToPermissionSettings(activity);
                                CalendarReminderTracker.trackGuideSettingClick(course);
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeClicked(Dialog dialog) {
                                callbackWrapper.onFailure("用户没有授权", E_UNKNOWN_CODE);
                                CalendarReminderTracker.trackGuideCancelClick(course);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        CalendarReminderTracker.trackPermissionGuideView(course);
                    }
                });
            }
        }
    }

    /**
     * Reports grantCode 1 for granted or 0 for not granted in a success Bundle, so a missing
     * permission is still a success and only an exception becomes a failure.
     */
    public void checkCalendarPermission(final Activity activity, final String course, final ICallback<Bundle> callback) {
        CalendarReminderTracker.trackPermissionCheckEntry(course);
        final CalendarCheckCallbackWrapper<Bundle> callbackWrapper =
                new CalendarCheckCallbackWrapper<>(course, callback);
        try {
            int grantCode = PermissionFragment.isGranted(activity, CalendarReminderUtils.PERMISSION_LIST) ? 1 : 0;
            Bundle data = new Bundle();
            data.putInt("grantCode", grantCode);
            // The wrapper runs callbacks inline on the main thread, so an exception thrown from
            // the caller's onSuccess there is also caught below and reported as a failure.
            callbackWrapper.onSuccess(data, grantCode);
        } catch (Exception e) {
            callbackWrapper.onFailure("检查权限失败" + e.toString(), E_UNKNOWN_CODE);
        }
    }

    /**
     * This method does no permission check of its own before handing off to addCalendarEvent.
     */
    public void addCalendarReminder(final Activity activity, final String course, final String title, final long beginTime
            , final long endTime, final int earlyMinutes, final ICallback<Bundle> callback) {
        CalendarReminderTracker.trackAddReminder(course, beginTime, endTime, earlyMinutes);
        final CalendarReminderCallbackWrapper<Bundle> callbackWrapper =
                new CalendarReminderCallbackWrapper<>(course, callback);
        CalendarReminderUtils.addCalendarEvent(activity, course, title, beginTime, endTime, earlyMinutes, true, callbackWrapper);
    }

    public void requestCalendarPermissionAndAddReminder(final Activity activity, final String course, final String title, final long beginTime
            , final long endTime, final int earlyMinutes, final ICallback<Bundle> callback) {
        CalendarReminderTracker.trackPermissionAndReminder(course, beginTime, endTime, earlyMinutes);
        // The permission wrapper delivers onSuccess on the main thread before the reminder is
        // added. A failure reaches the caller with that wrapper's fixed message and code.
        // onComplete from this step is ignored.
        requestCalendarPermission(activity, course, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                addCalendarReminder(activity, course, title, beginTime, endTime, earlyMinutes, callback);
            }

            @Override
            public void onFailure(String msg, int code) {
                callback.onFailure(msg, code);

            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Success requires every permission in the list; any denial maps to a failure with
     * E_UNKNOWN_CODE.
     */
    private void requestPermission(final Activity activity, final String course, final ICallback<Bundle> callback) {
        PermissionFragment.requestPermissions(activity, CalendarReminderUtils.PERMISSION_LIST, new PermissionFragment.PermissionCallback() {
            @Override
            public void onPermissionResult(boolean allGranted, List<String> deniedPermissions) {
                if (allGranted) {
                    callback.onSuccess(new Bundle());
                    CalendarReminderTracker.trackAgreePermission(course);
                } else {
                    callback.onFailure("申请权限不通过", E_UNKNOWN_CODE);
                    CalendarReminderTracker.trackRefusePermission(course);
                }
            }
        });
    }

    /**
     * Opens this app's details page in system settings; if starting it throws, falls back to the
     * general settings screen.
     */
    private void goToPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
    }
}

/*
 * Two static helpers around notification permission. checkAndPop only reads the system setting and
 * goToSystemSetting only opens a settings screen, so any prompt shown between the two is up to the
 * caller.
 */
package com.gs.push.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Notification permission: whether the prompt should be shown, and the system page to turn it on.
 */
public class PushAuthHelper {

    /**
     * True when notifications are off for this app, so the permission prompt should pop up.
     */
    public static boolean checkAndPop(Context context) {
        // Only reads the setting and shows no prompt here; true means notifications are disabled
        // for this app.
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings (API 26+), else the app details page.
     */
    public static void goToSystemSetting(Activity activity) {
        if (activity == null) return;
        Intent intent;
        // ACTION_APP_NOTIFICATION_SETTINGS exists from API 26 and needs the package in
        // EXTRA_APP_PACKAGE; older versions get the app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        // A device with no activity for the intent throws ActivityNotFoundException; it is caught
        // and printed so the caller does not crash.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

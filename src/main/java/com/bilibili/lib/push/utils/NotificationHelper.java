/*
 * Creates the app's default notification channel and returns its id, using the app's label as the
 * channel name when no title is given. The channel id is read from app resources when the class
 * loads, so BPushFoundation.getApp() must already return the application before this class is
 * first used.
 */
package com.bilibili.lib.push.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.bilibili.lib.push.BPushFoundation;
import com.bilibili.lib.push.BPushLog;
import com.gs.push.R;

public class NotificationHelper {
    private static final String CHANNEL_ID_DEFAULT = BPushFoundation.getApp().getString(R.string.default_notification_channel_id);
    private static final String TAG = "NotificationHelper";

    public static String getDefaultChannelId(Context context, String title, String description) {
        // An empty or null title falls back to the app label, which getAppLabel can return as
        // null.
        String channelName = TextUtils.isEmpty(title) ? getAppLabel(context, context.getPackageName()) : title;
        registerChannelId(context, channelName, description);
        // The id is returned even when registration was skipped below Android O or failed.
        return CHANNEL_ID_DEFAULT;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void registerChannelId(Context context, String channelName, String description) {
        // Notification channels exist only from API 26, so older devices skip registration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            NotificationManager manager = getNotificationManager(context);
            if (manager == null) {
                return;
            }
            // Creating a channel whose id already exists updates its name and description instead
            // of adding a second channel, so repeated calls are harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_DEFAULT, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            if (!TextUtils.isEmpty(description)) {
                channel.setDescription(description);
            }
            // A null sound makes notifications on this channel silent.
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        } catch (Throwable th) {
            BPushLog.e(TAG, "register channel id exception");
        }
    }

    private static NotificationManager getNotificationManager(Context context) {
        Object service = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (service == null) {
            return null;
        }
        return (NotificationManager) service;
    }

    /**
     * Falls back step by step: null when there is no package manager or the package is not found,
     * the package name when there is no application info or label, and the label otherwise. An
     * empty package name means the caller's own package.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return null;
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        if (applicationInfo == null) {
            return packageName;
        }
        CharSequence label = applicationInfo.loadLabel(pm);
        if (label == null) {
            return packageName;
        }
        return label.toString();
    }
}

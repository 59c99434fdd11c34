/*
 * Creates the channels described by a PushNotification through the system NotificationManager, and
 * does nothing below Android O or when the description, its channel list or the manager is
 * missing.
 */
package com.bilibili.lib.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * Creates the notification channels a vendor needs (API 26+).
 */
class BPushChannelCreator {

    static void createNotificationChannel(PushNotification pushNotification) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || pushNotification == null || pushNotification.channels == null) return;
        NotificationManager manager = (NotificationManager) BPushFoundation.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        for (PushNotification.Channel c : pushNotification.channels) {
            // A channel without an id or name is skipped, and an exception on one channel is only
            // logged, so the remaining channels are still created.
            if (TextUtils.isEmpty(c.id) || TextUtils.isEmpty(c.name)) continue;
            try {
                NotificationChannel channel = new NotificationChannel(c.id, c.name, c.importance);
                if (!TextUtils.isEmpty(c.description)) channel.setDescription(c.description);
                manager.createNotificationChannel(channel);
            } catch (Exception e) {
                BPushLog.e("BPushChannelCreator", "create channel " + c.id + " " + e);
            }
        }
    }
}

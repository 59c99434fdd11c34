/*
 * Posts a system notification for a push message. The entity's title and body supply the text, and
 * a tap sends a broadcast built by MessageReceiver. The channel and small icon come from the push
 * manager service. The task_id sets the notification id, so a later message with the same task id
 * replaces the earlier notification.
 */
package com.bilibili.lib.push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.bilibili.lib.push.entity.NotificationEntity
import java.util.Calendar
import java.util.UUID

class DefaultNotificationBuilder : NotificationBuilder {

    override fun build(context: Context, notification: NotificationEntity) {
        val data = notification.toMap()

        val clickIntent = MessageReceiver.createClickEvent(context, notification.toMap())
        // A random request code keeps each message's PendingIntent separate in almost every case,
        // so FLAG_UPDATE_CURRENT does not overwrite the click extras of a notification already
        // shown.
        val clickPendingIntent = PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val manager: IPushManagerService = BPushManagerServiceProvider.INSTANCE.get()

        val defaultChannelId = manager.defaultChannelId
        val iconResId = manager.pushConfig.notificationIconResId

        val notif = NotificationCompat.Builder(context, defaultChannelId)
            .setTicker(notification.title)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setContentIntent(clickPendingIntent)
            .setSmallIcon(iconResId)
            .setWhen(Calendar.getInstance().timeInMillis)
            .build()
        notify(context, getNotificationId(data["task_id"] ?: ""), notif)
    }

    private fun getNotificationId(taskId: String): Int {
        // An empty or missing task id maps to 0, and "42" gives 42. A non-numeric id such as "abc"
        // uses its hash code instead.
        return if (TextUtils.isEmpty(taskId)) 0 else {
            try {
                taskId.toInt()
            } catch (e: Exception) {
                // Non-numeric task ids fall back to their hash code
                taskId.hashCode()
            }
        }
    }

    private fun notify(context: Context, id: Int, notification: Notification) {
        // If no NotificationManager is available, the notification is dropped without error.
        val nm = getNotificationManager(context) ?: return
        nm.notify(id, notification)
    }

    private fun getNotificationManager(context: Context): NotificationManager? {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    }
}

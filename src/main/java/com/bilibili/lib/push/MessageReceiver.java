/*
 * Turns a notification tap into a click report. createClickEvent builds an explicit intent aimed
 * at this receiver, tagged with ACTION_CLICK, and copies the message's string pairs into it as
 * extras. onReceive reads task_id and scheme back out and passes them to the push service with the
 * application context.
 */
package com.bilibili.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Receives the tap on a notification the library posted and hands it on as a click.
 */
public class MessageReceiver extends BroadcastReceiver {

    static final String ACTION_CLICK = "com.bilibili.lib.push.action.NOTIFICATION_CLICK";

    public static Intent createClickEvent(Context context, Map<String, String> data) {
        Intent intent = new Intent(context, MessageReceiver.class);
        intent.setAction(ACTION_CLICK);
        if (data != null) {
            for (Map.Entry<String, String> e : data.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored. Missing extras give null fields in
        // ClickInfo. NotificationEntity.toMap supplies exactly these two keys.
        if (intent == null || !ACTION_CLICK.equals(intent.getAction())) return;
        ClickInfo clickInfo = new ClickInfo(intent.getStringExtra("task_id"), intent.getStringExtra("scheme"));
        BPushManagerServiceProvider.INSTANCE.get().resolveNotificationClicked(context.getApplicationContext(), clickInfo);
    }
}

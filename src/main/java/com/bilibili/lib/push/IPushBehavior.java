/*
 * Implemented by the host; receives the clicked message with a Context to act on it.
 */
package com.bilibili.lib.push;

import android.content.Context;

/**
 * What the host does when a push notification is clicked.
 */
public interface IPushBehavior {

    void onNotificationMessageClicked(Context context, BPushNotifyClickMessage message);
}

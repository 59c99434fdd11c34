/*
 * A single method that posts a NotificationEntity as a system notification, using the Context it
 * is given.
 */
package com.bilibili.lib.push;

import android.content.Context;

import com.bilibili.lib.push.entity.NotificationEntity;

/**
 * Shows one push message as a system notification.
 */
public interface NotificationBuilder {

    void build(Context context, NotificationEntity notification);
}

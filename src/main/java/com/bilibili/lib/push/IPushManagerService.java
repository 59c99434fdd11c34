/*
 * The contract registries reach through AbsPushRegistry.service(): report methods take an
 * EventInfo built from the current token and type, onPushTokenRegisterSuccess follows a stored
 * token, and the getters expose the shared config, the chosen registry and notification channel
 * helpers.
 */
package com.bilibili.lib.push;

import android.content.Context;

/**
 * What registries and vendor components ask of the push library.
 */
public interface IPushManagerService {

    void reportEventStartup(Context applicationContext, EventInfo info);

    void reportEventLoginIn(Context applicationContext, EventInfo info);

    void reportEventLoginOut(Context applicationContext, EventInfo info);

    void reportEventRegisterFailed(Context applicationContext, EventInfo info);

    void resolveNotificationClicked(Context applicationContext, ClickInfo clickInfo);

    void reportNotificationExpose(Context applicationContext, EventInfo info);

    void onPushTokenRegisterSuccess();

    void degradeToDefaultPush();

    BPushConfig getPushConfig();

    IPushRegistry getPushRegistry();

    String getDefaultChannelId();

    void createNotificationChannel(PushNotification pushNotification);
}

/*
 * Implements IPushManagerService as a stateless facade. Report calls go straight to
 * BPushReportHelper and channel creation goes to BPushChannelCreator. Click, token-success,
 * degrade, registry and channel-id calls are forwarded to the shared manager from
 * BPush.getBPushManager(), which is looked up again on each call.
 */
package com.bilibili.lib.push;

import android.content.Context;

public class BPushManagerService implements IPushManagerService {

    @Override
    public void reportEventStartup(Context applicationContext, EventInfo info) {
        BPushReportHelper.reportEventStartup(applicationContext, info);
    }

    @Override
    public void reportEventLoginIn(Context applicationContext, EventInfo info) {
        BPushReportHelper.reportEventLoginIn(applicationContext, info);
    }

    @Override
    public void reportEventLoginOut(Context applicationContext, EventInfo info) {
        BPushReportHelper.reportEventLoginOut(applicationContext, info);
    }

    @Override
    public void reportEventRegisterFailed(Context applicationContext, EventInfo info) {
        BPushReportHelper.reportEventRegisterFailed(applicationContext, info);
    }

    @Override
    public void resolveNotificationClicked(Context applicationContext, ClickInfo clickInfo) {
        // The manager fills an empty tas id with -1, reports the click, clears the badge and then
        // calls the app's behaviour.
        BPush.getBPushManager().resolveNotificationClicked(applicationContext, clickInfo);
    }

    @Override
    public void reportNotificationExpose(Context applicationContext, EventInfo info) {
        BPushReportHelper.reportEventExpose(applicationContext, info);
    }

    @Override
    public void onPushTokenRegisterSuccess() {
        BPush.getBPushManager().onPushTokenRegisterSuccess();
    }
    @Override
    public void degradeToDefaultPush() {
        BPush.getBPushManager().degradeToDefaultPush();
    }

    @Override
    public BPushConfig getPushConfig() {
        return BPush.getPushConfig();
    }

    @Override
    public IPushRegistry getPushRegistry() {
        // May start the push service inside the manager when start was requested but no registry
        // has been chosen yet.
        return BPush.getBPushManager().getPushRegistry();
    }

    @Override
    public String getDefaultChannelId() {
        return BPush.getBPushManager().getDefaultChannelId();
    }

    @Override
    public void createNotificationChannel(PushNotification pushNotification) {
        BPushChannelCreator.createNotificationChannel(pushNotification);
    }
}

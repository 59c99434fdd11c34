/*
 * Plugs HeytapPushManager into the registry scheme as push type 5. init starts the SDK and creates
 * the notification channels configured for this type. registerPushService hands the SDK the
 * config's app id and key. disposeCommandRegisterResult turns the SDK's answer into either
 * onTokenRegistered or onRegisterFailed.
 */
package com.bilibili.lib.push;

import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;

/**
 * OPPO (HeyTap) push (type 5). Creates the OPPO notification channels from the config; the
 * register result comes back through {@link OppoPushReceiver}.
 */
public class OppoPushRegistry extends AbsPushRegistry {

    @Override
    public Class<?>[] getPushComponents() {
        return new Class[]{PushMessageService.class, OppoPushInternalActivity.class};
    }

    @Override
    public int getPushType() {
        return 5;
    }

    @Override
    public boolean isSupport() {
        return HeytapPushManager.isSupportPush(BPushFoundation.getApp());
    }

    @Override
    public void init() {
        HeytapPushManager.init(BPushFoundation.getApp(), false);
        // Config entries whose pushType is not 5, for example 8, are skipped here.
        for (PushNotification notification : service().getPushConfig().getNotificationChannels()) {
            if (notification.pushType == getPushType()) {
                service().createNotificationChannel(notification);
            }
        }
    }

    @Override
    public void registerPushService(Context context) {
        BPushConfig.PushKeys keys = service().getPushConfig().getPushOppoKeys();
        HeytapPushManager.register(context, keys.getAppId(context), keys.getAppKey(context), new OppoPushReceiver());
    }

    @Override
    public void unregisterPushService(Context context) {
        super.unregisterPushService(context);
        HeytapPushManager.unRegister();
    }

    /**
     * Code 0 is success.
     */
    public void disposeCommandRegisterResult(int responseCode, String registerId) {
        if (responseCode == 0) {
            // Both branches use the application object, since this method receives no context.
            onTokenRegistered(BPushFoundation.getApp(), registerId);
        } else {
            onRegisterFailed(BPushFoundation.getApp());
        }
    }
}

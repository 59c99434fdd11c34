/*
 * Wraps PushClient as push type 8. isSupport and init defer to the client. registerPushService
 * turns push on and, from the callback, reports either the client's registration id or a failure.
 * unregisterPushService runs the base unregister before turning push off.
 */
package com.bilibili.lib.push;

import android.content.Context;

import com.vivo.push.PushClient;

/**
 * vivo push (type 8); state 0 from turnOnPush is success.
 */
public class VivoPushRegistry extends AbsPushRegistry {

    @Override
    public Class<?>[] getPushComponents() {
        return new Class[]{VivoMessageActivity.class};
    }

    @Override
    public int getPushType() {
        return 8;
    }

    @Override
    public boolean isSupport() {
        return PushClient.getInstance(BPushFoundation.getApp()).isSupport();
    }

    @Override
    public void init() {
        PushClient.getInstance(BPushFoundation.getApp()).initialize();
    }

    @Override
    public void registerPushService(final Context context) {
        final PushClient client = PushClient.getInstance(context);
        // The context is captured for the callback, which is where the token or the failure is
        // reported.
        client.turnOnPush(state -> {
            if (state == 0) {
                onTokenRegistered(context, client.getRegId());
            } else {
                onRegisterFailed(context);
            }
        });
    }

    @Override
    public void unregisterPushService(Context context) {
        super.unregisterPushService(context);
        // The empty listener means the result of turning push off is not acted on.
        PushClient.getInstance(context).turnOffPush(state -> {
        });
    }
}

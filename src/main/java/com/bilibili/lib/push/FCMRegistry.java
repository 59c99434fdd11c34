/*
 * Registers with Firebase Messaging: the token arrives asynchronously in a completion listener
 * that feeds the base class's success or failure path.
 */
package com.bilibili.lib.push;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Firebase Cloud Messaging (type 7).
 */
public class FCMRegistry extends AbsPushRegistry {

    @Override
    public Class<?>[] getPushComponents() {
        return new Class[]{FCMMessageActivity.class};
    }

    @Override
    public int getPushType() {
        return 7;
    }

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public void registerPushService(final Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // A successful task with an empty result still ends in onRegisterFailed, through
                // onTokenRegistered.
                onTokenRegistered(context, task.getResult());
            } else {
                onRegisterFailed(context);
            }
        });
    }

    @Override
    public void unregisterPushService(Context context) {
        super.unregisterPushService(context);
        // Clears the local token first, then asks Firebase to delete its token.
        FirebaseMessaging.getInstance().deleteToken();
    }
}

/*
 * Wraps the Honor push client: init sets it up with the application, and registerPushService
 * requests a token asynchronously, routing the callback to the base class's success or failure
 * handling.
 */
package com.bilibili.lib.push;

import android.content.Context;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;

/**
 * Honor push (type 9).
 */
public class HonorPushRegistry extends AbsPushRegistry {

    @Override
    public Class<?>[] getPushComponents() {
        return new Class[]{HonorMessageActivity.class};
    }

    @Override
    public int getPushType() {
        return 9;
    }

    @Override
    public boolean isSupport() {
        // Support comes from the Honor client's own check against the application, not from the
        // ROM.
        return HonorPushClient.getInstance().checkSupportHonorPush(BPushFoundation.getApp());
    }

    @Override
    public void init() {
        HonorPushClient.getInstance().init(BPushFoundation.getApp(), true);
    }

    @Override
    public void registerPushService(final Context context) {
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                onTokenRegistered(context, token);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The error code and message are dropped; only the generic failure report is sent.
                onRegisterFailed(context);
            }
        });
    }

    @Override
    public void unregisterPushService(Context context) {
        super.unregisterPushService(context);
        // The null callback means the outcome of deleting the token is not observed.
        HonorPushClient.getInstance().deletePushToken(null);
    }
}

// Stand-in for Honor push's HonorPushClient. Supported on Honor ROMs; the token is computed from the
// package and answered on the main thread. It delivers no messages.
package com.hihonor.push.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class HonorPushClient {

    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInitEnabled) {
        this.context = context.getApplicationContext();
    }

    public boolean checkSupportHonorPush(Context context) {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void getPushToken(final HonorPushCallback<String> callback) {
        final Context appContext = context;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appContext == null) {
                callback.onFailure(-1, "not initialized");
            } else {
                callback.onSuccess(UUID.nameUUIDFromBytes(("honor/" + appContext.getPackageName()).getBytes()).toString());
            }
        });
    }

    public void deletePushToken(HonorPushCallback<Void> callback) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(null));
    }
}

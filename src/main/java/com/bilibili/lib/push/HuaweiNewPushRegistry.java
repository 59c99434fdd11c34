/*
 * Reads the Huawei app id from BPushConfig, then requests the HMS token with scope HCM on the
 * library's single background executor and posts the result to the main thread, so
 * onTokenRegistered runs there. Deletion runs on the same executor after the local token is
 * cleared.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bilibili.lib.push.utils.RomUtils;
import com.huawei.hms.aaid.HmsInstanceId;

/**
 * Huawei HMS push (type 3). The token is fetched off the main thread; refreshed tokens come
 * through {@link HmsPushService#onNewToken}.
 */
public class HuaweiNewPushRegistry extends AbsPushRegistry {

    private static final String SCOPE = "HCM";

    @Override
    public Class<?>[] getPushComponents() {
        return new Class[]{HmsPushService.class, HuaweiMessageActivity.class};
    }

    @Override
    public int getPushType() {
        return 3;
    }

    @Override
    public boolean isSupport() {
        return RomUtils.isHuaweiRom();
    }

    @Override
    public void registerPushService(final Context context) {
        // The app id is read on the calling thread, so the background task only talks to HMS.
        final String appId = service().getPushConfig().getPushHwKeys().getAppId(context);
        service().getPushConfig().getExecutor().submit(() -> {
            try {
                final String token = HmsInstanceId.getInstance(context).getToken(appId, SCOPE);
                new Handler(Looper.getMainLooper()).post(() -> setToken(context, token));
            } catch (Exception e) {
                // Errors are only logged; onRegisterFailed is not called from here.
                BPushLog.e("HuaweiNewPushRegistry", "getToken " + e);
            }
        });
    }

    @Override
    public void unregisterPushService(final Context context) {
        super.unregisterPushService(context);
        final String appId = service().getPushConfig().getPushHwKeys().getAppId(context);
        service().getPushConfig().getExecutor().submit(() -> {
            try {
                // Both tasks share the single-thread executor, so a delete submitted after a
                // register runs after it finishes.
                HmsInstanceId.getInstance(context).deleteToken(appId, SCOPE);
            } catch (Exception e) {
                BPushLog.e("HuaweiNewPushRegistry", "deleteToken " + e);
            }
        });
    }

    /**
     * An empty token (no HMS token yet) is ignored: the 60 s check then falls back.
     */
    public void setToken(Context context, String token) {
        if (token != null && !token.isEmpty()) onTokenRegistered(context, token);
    }
}

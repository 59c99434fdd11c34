/*
 * Registers with MiPushClient under push type 2, but only where RomUtils.isMiuiRom matches the
 * device's manufacturer or brand. It uses the app id and key from the push config.
 */
package com.bilibili.lib.push;

import android.content.Context;

import com.bilibili.lib.push.utils.RomUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Xiaomi push (type 2), the default vendor.
 */
public class MiPushRegistry extends AbsPushRegistry {

    @Override
    public Class<?>[] getPushComponents() {
        return new Class[]{MiPushMessageActivity.class};
    }

    @Override
    public int getPushType() {
        return 2;
    }

    @Override
    public boolean isSupport() {
        return RomUtils.isMiuiRom();
    }

    @Override
    public void registerPushService(Context context) {
        BPushConfig.PushKeys keys = service().getPushConfig().getPushMiKeys();
        MiPushClient.registerPush(context, keys.getAppId(context), keys.getAppKey(context));
        // The registration id is read right after registerPush and reported through
        // onTokenRegistered.
        onTokenRegistered(context, MiPushClient.getRegId(context));
    }

    @Override
    public void unregisterPushService(Context context) {
        // The base unregister runs before the client is told to stop.
        super.unregisterPushService(context);
        MiPushClient.unregisterPush(context);
    }
}

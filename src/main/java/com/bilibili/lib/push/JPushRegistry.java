/*
 * Wraps JPush: init starts the SDK with the application, and registration reads the registration
 * id synchronously, so an empty id at that moment takes the base class's failure path.
 */
package com.bilibili.lib.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush (type 6), usable on any device.
 */
public class JPushRegistry extends AbsPushRegistry {

    @Override
    public Class<?>[] getPushComponents() {
        return new Class[0];
    }

    @Override
    public int getPushType() {
        return 6;
    }

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public void init() {
        JPushInterface.init(BPushFoundation.getApp());
    }

    @Override
    public void registerPushService(Context context) {
        onTokenRegistered(context, JPushInterface.getRegistrationID(context));
    }

    @Override
    public void unregisterPushService(Context context) {
        super.unregisterPushService(context);
        // Stops JPush only after clearing the local token.
        JPushInterface.stopPush(context);
    }
}

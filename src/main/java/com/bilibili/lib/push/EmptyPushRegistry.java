/*
 * Placeholder registry that does nothing: its lifecycle calls are no-ops, the token is null, the
 * type is -1, it lists no components and reports no support. BPushManager checks for this class to
 * know that no real provider has been chosen.
 */
package com.bilibili.lib.push;

import android.content.Context;

class EmptyPushRegistry implements IPushRegistry {

    EmptyPushRegistry() {
    }

    @Override
    public void init() {
    }

    @Override
    public void registerPushService(Context context) {
    }

    @Override
    public void unregisterPushService(Context context) {
    }

    @Override
    public void registerUserToken(Context context) {
    }

    @Override
    public void unregisterUserToken(Context context) {
    }

    @Override
    public String getToken(Context context) {
        return null;
    }

    @Override
    public int getPushType() {
        return -1;
    }

    @Override
    public Class<?>[] getPushComponents() {
        return new Class[0];
    }

    @Override
    public boolean isSupport() {
        return false;
    }
}

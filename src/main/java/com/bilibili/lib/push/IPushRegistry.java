/*
 * Contract for one vendor push channel. It exposes the channel's components, type, support check
 * and token, and it registers and unregisters both the service and the user token.
 */
package com.bilibili.lib.push;

import android.content.Context;

public interface IPushRegistry {

    Class<?>[] getPushComponents();

    void registerPushService(Context context);

    int getPushType();

    void unregisterPushService(Context context);

    boolean isSupport();

    String getToken(Context context);

    void init();

    default void setAbTestGroup(String abTestGroupId) {

    }

    void registerUserToken(Context context);

    void unregisterUserToken(Context context);
}

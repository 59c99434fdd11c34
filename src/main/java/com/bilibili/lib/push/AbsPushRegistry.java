/*
 * Base for push registries: subclasses obtain a token and call onTokenRegistered or
 * onRegisterFailed, which store it and report through the shared manager service. A token is
 * stored before startup is reported and success is signalled. unregisterPushService here only
 * clears the token, so subclasses call super and then tell their SDK.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.text.TextUtils;

/**
 * What the vendor registries share: the token, its success and failure reports, and the user
 * bind/unbind reports.
 */
abstract class AbsPushRegistry implements IPushRegistry {

    /**
     * Volatile so a token written on a callback thread is seen by any thread calling getToken;
     * null until a token arrives and after unregister.
     */
    private volatile String mToken;

    static IPushManagerService service() {
        return BPushManagerServiceProvider.INSTANCE.get();
    }

    @Override
    public String getToken(Context context) {
        return mToken;
    }

    @Override
    public void init() {
    }

    /**
     * A token came from the vendor: keep it, report startup and turn off the other vendors.
     */
    void onTokenRegistered(Context context, String token) {
        // An empty or null token counts as a failure and leaves mToken unchanged, so the failure
        // report carries the previous token.
        if (TextUtils.isEmpty(token)) {
            onRegisterFailed(context);
            return;
        }
        mToken = token;
        service().reportEventStartup(context, new EventInfo(token, getPushType()));
        service().onPushTokenRegisterSuccess();
    }

    void onRegisterFailed(Context context) {
        BPushLog.e("PushRegistry", RegistryManager.toString(getPushType()) + " register failed");
        service().reportEventRegisterFailed(context, new EventInfo(mToken, getPushType()));
    }

    @Override
    public void unregisterPushService(Context context) {
        mToken = null;
    }

    @Override
    public void registerUserToken(Context context) {
        service().reportEventLoginIn(context, new EventInfo(mToken, getPushType()));
    }

    @Override
    public void unregisterUserToken(Context context) {
        service().reportEventLoginOut(context, new EventInfo(mToken, getPushType()));
    }
}

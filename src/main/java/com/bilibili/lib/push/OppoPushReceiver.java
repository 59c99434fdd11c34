/*
 * Callback object for the OPPO (HeyTap) push SDK. Only registration results are forwarded, to the
 * OppoPushRegistry; the unregister, status, push-time and notification-status callbacks are
 * ignored.
 */
package com.bilibili.lib.push;

import com.heytap.msp.push.callback.ICallBackResultService;

public class OppoPushReceiver implements ICallBackResultService {

    private OppoPushRegistry mOppoRegistry;

    /**
     * The registry is looked up once, here. If the active registry is not an OppoPushRegistry,
     * mOppoRegistry stays null.
     */
    public OppoPushReceiver() {
        IPushRegistry pushRegistry = BPushManagerServiceProvider.INSTANCE.get().getPushRegistry();
        if (pushRegistry instanceof OppoPushRegistry) {
            mOppoRegistry = (OppoPushRegistry)pushRegistry;
        }
    }

    /**
     * 注册结果回调，交给 OppoPushRegistry 处理
     */
    @Override
    public void onRegister(int responseCode, String registerID) {
        // With no OPPO registry captured at construction, the register ID and response code are
        // dropped.
        if (mOppoRegistry != null) {
            mOppoRegistry.disposeCommandRegisterResult(responseCode, registerID);
        }
    }

    @Override
    public void onUnRegister(int responseCode) {

    }

    @Override
    public void onGetPushStatus(int responseCode, int status) {

    }

    @Override
    public void onSetPushTime(int responseCode, String pushTime) {

    }

    @Override
    public void onGetNotificationStatus(int responseCode, int status) {

    }
}

package com.obratix.android.uo.imp;

import android.app.Activity;

/**
 * 登录前的渠道检查：初始化后的第一次登录可沿用渠道已登录的用户
 */
public class ChannelSupportImp {
    /**
     * runOnUiThread runs the callback at once when already on the UI thread, otherwise it posts it
     * there; isInit is forwarded unchanged.
     */
    public static void login(Activity activity, boolean isInit, CallListener listener) {
        activity.runOnUiThread(() -> listener.callLoginListener(isInit));
    }
}

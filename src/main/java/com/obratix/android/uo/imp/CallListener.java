package com.obratix.android.uo.imp;

/**
 * Single callback; ChannelSupportImp passes its isInit argument as isChannelLogin.
 */
public interface CallListener {
    void callLoginListener(boolean isChannelLogin);
}

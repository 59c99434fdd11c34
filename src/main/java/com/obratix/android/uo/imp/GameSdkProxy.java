/*
 * A no-argument SDK proxy that fixes the adapter's implementation to a new M4399GameSdkImp.
 */
package com.obratix.android.uo.imp;

import com.obratix.android.uo.GameSdkProxyAdapter;

/**
 * 本渠道包（4399）的 SDK 实现，由 com.game.sdk.builder.Adapter 指定、外观类反射创建
 */
public class GameSdkProxy extends GameSdkProxyAdapter {
    /**
     * Reflective creation needs this public no-argument constructor.
     */
    public GameSdkProxy() {
        super(new M4399GameSdkImp());
    }
}

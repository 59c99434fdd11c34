/*
 * Enum singleton: one BPushManagerService is made when INSTANCE initialises and every get returns
 * it.
 */
package com.bilibili.lib.push;

/**
 * Hands out the one manager service.
 */
public enum BPushManagerServiceProvider {
    INSTANCE;

    private final IPushManagerService mService = new BPushManagerService();

    public IPushManagerService get() {
        return mService;
    }
}

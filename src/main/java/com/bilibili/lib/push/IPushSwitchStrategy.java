/*
 * Held in BPushConfig; getAbTestGroup defaults to an empty string, and BPushReportHelper sends the
 * strategy's value as ab_group.
 */
package com.bilibili.lib.push;

import android.content.Context;

/**
 * Chooses the vendor registry for this device, and the default one to fall back to.
 */
public interface IPushSwitchStrategy {

    /**
     * May return null when no vendor fits.
     */
    IPushRegistry switchPushType(Context context);

    IPushRegistry getDefaultType();

    default String getAbTestGroup() {
        return "";
    }
}

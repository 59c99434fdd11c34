/*
 * Picks which vendor push channel the library uses. It looks up registries by class name and
 * returns the first one that exists and reports support.
 */
package com.gs.push.core;

import android.content.Context;

import com.bilibili.lib.push.BPushRegistryProvider;
import com.bilibili.lib.push.IPushRegistry;
import com.bilibili.lib.push.IPushSwitchStrategy;

public class BPushSwitchStrategyImpl implements IPushSwitchStrategy {

    @Override
    public IPushRegistry switchPushType(Context context) {
        BPushRegistryProvider provider = BPushRegistryProvider.INSTANCE;
        IPushRegistry honorPush = provider.get("com.bilibili.lib.push.HonorPushRegistry");
        IPushRegistry huaweiPush = provider.get("com.bilibili.lib.push.HuaweiNewPushRegistry");
        IPushRegistry xiaomiPush = provider.get("com.bilibili.lib.push.MiPushRegistry");
        IPushRegistry oppoPush = provider.get("com.bilibili.lib.push.OppoPushRegistry");
        IPushRegistry vivoPush = provider.get("com.bilibili.lib.push.VivoPushRegistry");

        // The order of these checks sets the priority: Honor, then Huawei, Xiaomi, OPPO and vivo.
        // For example, a device where both the Honor and Huawei registries report support gets
        // Honor.
        if (honorPush != null && honorPush.isSupport())
            return honorPush;

        if (huaweiPush != null && huaweiPush.isSupport())
            return huaweiPush;

        if (xiaomiPush != null && xiaomiPush.isSupport())
            return xiaomiPush;

        if (oppoPush != null && oppoPush.isSupport())
            return oppoPush;

        if (vivoPush != null && vivoPush.isSupport())
            return vivoPush;

        // Reached when no registry is both available and supported.
        return null;
    }

    @Override
    public IPushRegistry getDefaultType() {
        // The Xiaomi registry is the default whatever the device is, and this is null if that
        // registry is not available.
        return BPushRegistryProvider.INSTANCE.get("com.bilibili.lib.push.MiPushRegistry");
    }

    @Override
    public String getAbTestGroup() {
        return "";
    }


}

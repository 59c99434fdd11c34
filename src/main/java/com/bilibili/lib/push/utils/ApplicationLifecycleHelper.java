/*
 * Holds the class names of the activities that push notification clicks can open, plus a flag that
 * isForegrounding reads. The static block sets the flag to true and init does nothing, so
 * isForegrounding returns false unless other code changes the protected flag.
 */
package com.bilibili.lib.push.utils;

public class ApplicationLifecycleHelper {

    protected static final String FCM_PUSH_ACTIVITY = "com.bilibili.lib.push.FCMMessageActivity";
    protected static final String HMS_PUSH_ACTIVITY = "com.bilibili.lib.push.HuaweiMessageActivity";
    protected static final String HONOR_PUSH_ACTIVITY = "com.bilibili.lib.push.HonorMessageActivity";
    protected static final String OPPO_PUSH_ACTIVITY = "com.bilibili.lib.push.OppoPushInternalActivity";
    protected static final String VIVO_PUSH_ACTIVITY = "com.bilibili.lib.push.VivoMessageActivity";
    protected static final String XIAOMI_PUSH_ACTIVITY = "com.bilibili.lib.push.MiPushMessageActivity";
    protected static final String XIAOMI_PUSH_ACTIVITY_ANDROID13 = "com.xiaomi.mipush.sdk.NotificationClickedActivity";
    protected static boolean sNeedForceBiliRoot;

    static {
        sNeedForceBiliRoot = true;
    }

    public static void init() {
    }

    public static boolean isForegrounding() {
        // The flag is inverted: true means the app is not treated as foregrounded.
        return !sNeedForceBiliRoot;
    }
}

// Stand-in for Xiaomi MiPush's MiPushClient. registerPush computes the reg id from the package and
// app id at once (none without app id and key); it delivers no messages.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {

    private static String sRegId;

    public static void registerPush(Context context, String appId, String appKey) {
        boolean ok = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
        sRegId = ok ? UUID.nameUUIDFromBytes(("mipush/" + context.getPackageName() + "/" + appId).getBytes()).toString() : null;
    }

    public static String getRegId(Context context) {
        return sRegId;
    }

    public static void unregisterPush(Context context) {
        sRegId = null;
    }
}

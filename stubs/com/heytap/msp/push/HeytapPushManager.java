// Stand-in for OPPO HeyTap push's HeytapPushManager. Supported on OPPO, OnePlus and realme ROMs;
// register answers on the main thread with an id computed from the package and app key (code 0),
// or code -1 without keys. It delivers no messages.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    private static String sRegisterId;

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        String manufacturer = Build.MANUFACTURER;
        return "oppo".equalsIgnoreCase(manufacturer) || "oneplus".equalsIgnoreCase(manufacturer) || "realme".equalsIgnoreCase(manufacturer);
    }

    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        final boolean ok = appKey != null && !appKey.isEmpty() && appSecret != null && !appSecret.isEmpty();
        sRegisterId = ok ? UUID.nameUUIDFromBytes(("heytap/" + context.getPackageName() + "/" + appKey).getBytes()).toString() : null;
        final String id = sRegisterId;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(ok ? 0 : -1, id));
    }

    public static String getRegisterID() {
        return sRegisterId;
    }

    public static void unRegister() {
        sRegisterId = null;
    }
}

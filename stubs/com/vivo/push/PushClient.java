// Stand-in for vivo push's PushClient. Supported on vivo and iQOO ROMs; turnOnPush answers on the
// main thread and the reg id is computed from the package. It delivers no messages.
package com.vivo.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushClient {

    private static PushClient sInstance;
    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) sInstance = new PushClient(context);
        return sInstance;
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || "iqoo".equalsIgnoreCase(Build.BRAND);
    }

    public void turnOnPush(final IPushActionListener listener) {
        regId = UUID.nameUUIDFromBytes(("vivo/" + context.getPackageName()).getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(0));
    }

    public void turnOffPush(final IPushActionListener listener) {
        regId = null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(0));
    }

    public String getRegId() {
        return regId;
    }
}

// Stand-in for Huawei HMS's HmsInstanceId. No device can reach HMS here, so the token is computed
// from the app's package and the app id; no app id gives no token, as with HMS.
package com.huawei.hms.aaid;

import android.content.Context;

import java.util.UUID;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Never throws here, unlike HMS, whose getToken declares ApiException.
     */
    public String getToken(String appId, String scope) {
        if (appId == null || appId.isEmpty()) return "";
        return UUID.nameUUIDFromBytes(("hms/" + context.getPackageName() + "/" + appId + "/" + scope).getBytes()).toString();
    }

    public void deleteToken(String appId, String scope) {
    }
}

/*
 * Looks up the device IMEI and Android ID and keeps each in a static field, so later calls return
 * the stored text without asking the system again. getImei also blanks out the placeholder IDs
 * that isValid rejects.
 */
package com.obratix.android.dc.buvid.file;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneIdHelper {

    // 无效的 IMEI / MEID 占位值
    private static final String IMEI_NA = "000000000000000";
    private static final String MEID_NA = "00000000000000";

    private static String IMEI = null;
    private static String ANDROID_ID = null;

    public static String getImei(Context context) {
        // Only a non-empty value counts as stored, so an empty or null result is looked up again
        // on every call.
        if (!TextUtils.isEmpty(IMEI)) return IMEI;
        String value = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (TelephonyMgr != null) {
                value = TelephonyMgr.getDeviceId();
            }
        } catch (Throwable e) {
        }
        // Any Throwable from the lookup, such as a SecurityException when phone-state permission
        // is missing, leaves the result empty; a null from getDeviceId passes through unchanged.
        if (!TextUtils.isEmpty(value) && !isValid(value)) {
            value = "";
        }
        IMEI = value;
        return value;
    }

    public static boolean isValid(String value) {
        return !IMEI_NA.equals(value) && !MEID_NA.equals(value);
    }


    public static String getAndroidId(Context context) {
        // Same caching rule as getImei: a null or empty ID is fetched again next time.
        if (!TextUtils.isEmpty(ANDROID_ID)) return ANDROID_ID;
        String value = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        ANDROID_ID = value;
        return value;
    }
}

/*
 * Reports whether the device's manufacturer or brand is Huawei, ignoring case.
 */
package com.bilibili.droid;

import android.os.Build;

/**
 * ROM 判断
 */
public final class RomUtils {

    private RomUtils() {
    }

    public static boolean isHuaweiRom() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND);
    }
}

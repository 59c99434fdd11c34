/*
 * Vendor checks that compare fixed lowercase names with Build.MANUFACTURER and Build.BRAND.
 */
package com.bilibili.lib.push.utils;

import android.os.Build;

/**
 * Which vendor's ROM this is, by manufacturer and brand.
 */
public class RomUtils {

    private static boolean is(String... names) {
        for (String name : names) {
            // Either field matching, ignoring case, is enough. A BRAND of "Redmi" makes isMiuiRom
            // true whatever MANUFACTURER says.
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) return true;
        }
        return false;
    }

    public static boolean isOppoRom() {
        return is("oppo");
    }

    public static boolean isOnePlusRom() {
        return is("oneplus");
    }

    public static boolean isRealmeRom() {
        return is("realme");
    }

    public static boolean isHuaweiRom() {
        return is("huawei");
    }

    public static boolean isMiuiRom() {
        return is("xiaomi", "redmi");
    }
}

/*
 * Finds a device serial string once and caches it. It tries a sysfs USB serial file first, then a
 * fixed list of system properties in order.
 */
package com.android.data.sdk.utils;

import java.io.File;

public class UsbId {
    private static String sUsbId = null;

    /**
     * Rejects null, empty and single-repeated-character strings. For "0000" the loop runs to i ==
     * n and the check fails, while "0001" breaks at i = 3 and passes.
     */
    private static boolean isValidId(String s) {
        int i, n;

        if (s == null || s.length() == 0)
            return false;
        for (i = 0, n = s.length(), s.charAt(0); i < n; i++) {
            if (s.charAt(0) != s.charAt(i))
                break;
        }
        return i != n;
    }

    public static synchronized String getMyUsbId() {
        String tmp = null;

        // Only a found ID is cached; a null result leaves sUsbId unset, so the next call searches
        // again.
        if (sUsbId != null)
            return sUsbId;

        tmp = MiscHelper.fileGetLine(new File("/sys/class/android_usb/android0/iSerial"));
        if (isValidId(tmp)) {
            sUsbId = tmp;
            return sUsbId;
        }

        String props[] = {
                "ro.serialno",
                "ro.boot.serialno",
                "gsm.device.sn",
                "gsm.baseband.imei",
                "gsm.sim.imei",
                "persist.radio.device.imei",
                "ro.aliyun.clouduuid",
                "ril.barcode",
        };

        for (String prop : props) {
            tmp = MiscHelper.getprop(prop);
            if (tmp.length() == 0)
                continue;

            tmp = tmp.trim();
            if (!isValidId(tmp))
                continue;

            sUsbId = tmp;
            return sUsbId;
        }

        return null;
    }
}

/*
 * Rejects IMEI strings that match a short list of known fake values, ignoring case; any other
 * input, null included, counts as valid.
 */
package com.obratix.android.dc.buvid.file;

/**
 * 不同设备、特有的处理。
 */
public final class RomSpecificIds {

    // 伪造的 imei
    private static final String[] KNOWN_FAKE_IMEI = new String[]{
            "012345678912345",
            "812345678912345"
    };

    public static boolean isValidImei(String imei) {
        for (String fakeImei: KNOWN_FAKE_IMEI) {
            if (fakeImei.equalsIgnoreCase(imei)) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Derives a device ID from the first usable source in this order: IMEI, Wi-Fi MAC, Android ID,
 * then a random UUID. The first three are hashed with MD5. The result is a two-letter source tag
 * (XZ, XY, XX or XW), then three characters taken from the hash, then the hash itself. getBuvidV2
 * computes the value through HandlerThreads and caches the upper-cased result in the singleton.
 */
package com.obratix.android.dc.buvid.file;

import android.content.Context;
import android.text.TextUtils;

import com.android.data.sdk.utils.HwIdHelper;
import com.bilibili.gsdroid.thread.HandlerThreads;

import java.util.UUID;

public final class BuvidV2Helper {

    private final static int SALT_P1 = 2;
    private final static int SALT_P2 = 12;
    private final static int SALT_P3 = 22;

    private BuvidV2Helper() {
    }

    public final static BuvidV2Helper getInstance() {
        return Holder.INSTANCE;
    }

    private String mBuvid2 = "";

    public String getBuvidV2(final Context context) {
        synchronized (BuvidV2Helper.class) {
            // A value that is already cached is returned without computing again.
            if (!TextUtils.isEmpty(mBuvid2)) {
                return mBuvid2;
            }
        }

        // The computed value is written under the class lock and read back below under the same
        // lock. If it has not been set by then, the empty string is returned.
        HandlerThreads.runOnBlocking(2,new Runnable() {
            @Override
            public void run() {
                String buvid2 = calculateAtLocal(context).toUpperCase();

                synchronized (BuvidV2Helper.class) {
                    mBuvid2 = buvid2;
                }
            }
        });

        synchronized (BuvidV2Helper.class) {
            return mBuvid2;
        }
    }

    public static String calculateAtLocal(Context context) {
        String buvid;

        // 获取IMEI的md5
        try {
            String imei = PhoneIdHelper.getImei(context);
            // IMEI is tried first; any exception in this block falls through to the MAC address.
            if (!TextUtils.isEmpty(imei) && RomSpecificIds.isValidImei(imei)) {
                buvid = DigestUtils.md5(imei);
                return "XZ" + salt(buvid) + buvid;
            }
        } catch (Throwable ignored) {

        }

        // 获取WifiMAC的md5
        String macAddr = HwIdHelper.getWifiMacAddrBuvid(context);
        if (!TextUtils.isEmpty(macAddr) && HwIdHelper.isValidWifiMac(macAddr)) {
            buvid = DigestUtils.md5(macAddr);
            return "XY" + salt(buvid) + buvid;
        }

        // 获取AndroidId的md5
        String androidId = PhoneIdHelper.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId) && HwIdHelper.isValidAndroidId(androidId)) {
            buvid = DigestUtils.md5(androidId);
            return "XX" + salt(buvid) + buvid;
        }

        // 去掉横线的随机UUID
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return "XW" + salt(uuid) + uuid;
    }

    /**
     * For a 32-character hex string this returns the characters at indexes 2, 12 and 22. A string
     * shorter than 23 characters gives 000.
     */
    private static String salt(String src){
        try {
            return "" + src.charAt(SALT_P1) + src.charAt(SALT_P2) + src.charAt(SALT_P3);
        } catch (IndexOutOfBoundsException ignored) {

        }
        return "000";
    }

    private static class Holder {
        private static final BuvidV2Helper INSTANCE = new BuvidV2Helper();
    }
}

package com.base.commonlib.buvid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.base.commonlib.udid.MmcId;
import com.android.data.sdk.utils.UsbId;

import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

/**
 * Hardware Id helper. The Hw Id is the combination of (WifiMac||eMMC id|USB id),
 * XOR-chained byte by byte and Base64 encoded.
 */
public class HwIdHelper {
    private final static String FAKE_MAC = "";
    private final static String KNOWN_FAKE_WIFI_MAC[] = {"", ""};


    private final static String KNOWN_FAKE_ANDROID_ID[] = {};


    private static String sWifiMac = null;

    private static String sMmcId = null;
    private static String sUsbId = null;



    /**
     * Get Wifi's Mac address.
     */
    public synchronized static String getWifiMacAddrBuvid(Context ctx) {

        try {
            sWifiMac = DeviceUtil.getInstance(ctx).getWifiMac(ValueType.CACHE);

        } catch (Exception ex) {
            // catch any exceptions when querying the mac address.
        }

        return sWifiMac;
    }

    public static boolean isValidWifiMac(String wifiMac) {
        for (String fake : KNOWN_FAKE_WIFI_MAC) {
            if (fake.equalsIgnoreCase(wifiMac)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidAndroidId(String androidId) {
        for (String fake : KNOWN_FAKE_ANDROID_ID) {
            if (fake.equalsIgnoreCase(androidId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get Wifi's Mac address.
     * it is safe by checking the validation.
     */
    private synchronized static String getWifiMacAddr(Context ctx) {

            try {
                if (!TextUtils.isEmpty(sWifiMac) && isValidWifiMac(sWifiMac)) {
                    return sWifiMac;
                }

                sWifiMac = DeviceUtil.getInstance(ctx).getWifiMac(ValueType.CACHE);

                // if the queried mac is not a valid one, suppose it fails
                if (!isValidWifiMac(sWifiMac)) {
                    sWifiMac = null;
                }

            } catch (Exception ex) {
                // catch any exceptions when querying the mac address.
            }


        return sWifiMac;
    }

    /**
     * @return eMMC id
     */
    private synchronized static String getMmcId() {
        // cached so it is only fetched once
        if (sMmcId != null) {
            return sMmcId;
        }
        sMmcId = MmcId.getMyMmmcId();
        return sMmcId;
    }

    private synchronized static String getUsbId() {
        if (sUsbId != null) {
            return sUsbId;
        }
        sUsbId = UsbId.getMyUsbId();
        return sUsbId;
    }

    /**
     * @return true if mac has 12 chars and they are not all the same
     */
    private static boolean isValidMac(String mac) {
        if (mac == null || mac.length() != 12) {
            return false;
        }

        char ch = mac.charAt(0);
        for (int i = 1; i < mac.length(); i++) {
            if (ch != mac.charAt(i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * phone's unique Id,get and return the HwId
     */
    public static String getHwId(Context ctx) {

        if (!DeviceUtil.getInstance(ctx).getAgreePrivacyPolicy()) {
            return "";
        }

        StringBuffer id = new StringBuffer();

        // wifi mac
        String wifiMac = getWifiMacAddr(ctx);
        if (wifiMac != null) {
            wifiMac = wifiMac.replaceAll("", "").toLowerCase();
            if (isValidMac(wifiMac)) {
                id.append(wifiMac);
            }
        }

        id.append('|');
        id.append('|');

        // eMMC ID
        String mmcId = getMmcId();
        if (mmcId != null) {
            id.append(mmcId.toLowerCase());
        }

        id.append('|');

        // USB ID
        String usbId = getUsbId();
        if (usbId != null) {
            id.append(usbId.toLowerCase());
        }

        if (id.length() < 4) { // only separators, nothing to encode
            return id.toString();
        }

        //encode
        byte[] data = id.toString().getBytes(Charset.defaultCharset());

        data[0] ^= (byte) (data.length & 0xFF);

        for (int i = 1; i < data.length; i++) {
            data[i] = (byte) ((data[i - 1] ^ data[i]) & 0xFF);
        }

        // base64
        try {
            return new String(Base64.encode(data, Base64.DEFAULT), Charset.defaultCharset());
        } catch (Exception ex) {
            return id.toString();
        }

    }

 public static String getSupportWifiMacAdd() {
        try {

            String interfaceName = "";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName))
                    continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac != null && mac.length != 0) {

                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        buf.append(String.format("", aMac));
                    }

                    if (buf.length() > 0)
                        buf.deleteCharAt(buf.length() - 1);

                    String res = buf.toString();
                    if (!TextUtils.isEmpty(res)) {
                        return res;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return "";
    }
}

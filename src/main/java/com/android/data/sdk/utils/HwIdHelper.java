/*
 * Derives a hardware-based identifier from cached device values: a Wi-Fi MAC, a Bluetooth address
 * property, an MMC id and a USB id. It also offers checks for candidate ids. getHwId joins the
 * four sources with '|', scrambles the bytes with a running XOR and Base64-encodes them. sWifiMac
 * is shared by getWifiMacAddr and getWifiMacAddrBuvid, so whichever runs first fixes the value the
 * other returns. Once a non-null value is stored, each source is looked up no more than once per
 * process.
 */
package com.android.data.sdk.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Locale;

public class HwIdHelper {

    private static final String FAKE_MAC = "";

    /**
     * Null means not yet looked up; any non-null value, even an empty one, is returned unchanged
     * by later calls.
     */
    private static String sWifiMac = null;
    private static String sMmcId = null;
    private static String sUsbId = null;

    private static final String[] KNOWN_FAKE_WIFI_MAC = new String[]{
            "",
    };

    private static final String[] KNOWN_FAKE_ANDROID_ID = new String[]{};

    private static synchronized String getWifiMacAddr(Context ctx) {
        try {
            if (sWifiMac != null) {
                return sWifiMac;
            }

            // getprop never returns null, so the length check is safe and a non-empty property
            // wins over the Wi-Fi service. From here on sWifiMac is non-null, so an empty result
            // is cached for later calls unless getMacAddress below returns null.
            sWifiMac = MiscHelper.getprop("wlan.lge.wifimac");
            if (sWifiMac.length() > 0) {
                return sWifiMac;
            }

            if (ctx == null) {
                return sWifiMac;
            }

            // Looks the service up on the application context.
            WifiManager wifiMan = (WifiManager) ctx.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiMan == null) {
                return sWifiMac;
            }

            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (wifiInfo == null) {
                return sWifiMac;
            }

            sWifiMac = wifiInfo.getMacAddress();

            return sWifiMac;
        } catch (Exception e) {

        }
        return sWifiMac;
    }

    private static synchronized String getMmcId() {
        if (sMmcId != null) {
            return sMmcId;
        }

        sMmcId = MmcId.getMyMmmcId();
        return sMmcId;
    }

    private static synchronized String getUsbId() {
        if (sUsbId != null) {
            return sUsbId;
        }

        sUsbId = UsbId.getMyUsbId();
        return sUsbId;
    }

    private static boolean isValidMac(String mac) {
        // Requires exactly 12 characters that are not all the same: a0b1c2d3e4f5 passes,
        // 000000000000 fails, and a 17-character colon-separated address fails on length.
        if (mac == null || mac.length() != 12) {
            return false;
        }

        char tmp = mac.charAt(0);
        for (int i = 1; i < mac.length(); i++) {
            if (tmp != mac.charAt(i)) {
                return true;
            }
        }

        return false;
    }

    public static String getHwId(Context ctx) {
        StringBuilder id = new StringBuilder();

        // A missing or invalid source leaves its segment empty, so segment positions stay fixed;
        // with only an MMC id the text is ||id|.
        String tmp = getWifiMacAddr(ctx);
        if (tmp != null) {
            tmp = tmp.replaceAll("", "").toLowerCase(Locale.getDefault());
            if (isValidMac(tmp)) {
                id.append(tmp);
            }
        }

        id.append('|');
        // getprop returns an empty string, never null, hence the length check here instead of a
        // null check.
        tmp = MiscHelper.getprop("persist.service.bdroid.bdaddr");
        if (tmp.length() > 0) {
            tmp = tmp.replaceAll("", "").toLowerCase(Locale.getDefault());
            if (isValidMac(tmp)) {
                id.append(tmp);
            }
        }

        id.append('|');
        tmp = getMmcId();
        if (tmp != null) {
            id.append(tmp.toLowerCase(Locale.getDefault()));
        }

        id.append('|');
        tmp = getUsbId();
        if (tmp != null) {
            id.append(tmp.toLowerCase(Locale.getDefault()));
        }

        // The three separators alone give length 3, so the unscrambled ||| is returned only when
        // every source is empty.
        if (id.length() < 4) {
            return id.toString();
        }

        byte[] data = id.toString().getBytes(Charset.defaultCharset());
        // The first byte is XORed with the low byte of the data length, and each later byte with
        // the already-changed byte before it, so every output byte depends on all earlier input;
        // for bytes 0x61 0x62 the length 2 gives 0x02^0x61=0x63, then 0x63^0x62=0x01.
        byte val = (byte) (((byte) (data.length & 0xff)) ^ data[0]);
        data[0] = val;
        for (int i = 1; i < data.length; i++) {
            val = (byte) ((data[i - 1] ^ data[i]) & 0xff);
            data[i] = val;
        }

        try {
            // Flag 0 is Base64.DEFAULT; if encoding fails, the plain joined text is returned
            // instead.
            return new String(android.util.Base64.encode(data, 0), Charset.defaultCharset());
        } catch (Exception x) {
            return id.toString();
        }
    }

    /**
     * Tries, in turn, the property, the Wi-Fi service, the sysfs address file of the Wi-Fi
     * interface, and then the matching NetworkInterface. The first accepted value ends the search
     * and is stored in the shared sWifiMac cache.
     */
    public static synchronized String getWifiMacAddrBuvid(Context ctx) {
        try {

            if (sWifiMac != null) {
                return sWifiMac;
            }

            sWifiMac = MiscHelper.getprop("wlan.lge.wifimac");
            if (sWifiMac.length() > 0) {
                return sWifiMac;
            }

            if (ctx != null) {
                // Unlike getWifiMacAddr, this looks the service up on the given context itself.
                WifiManager wifiMan = (WifiManager) ctx
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiMan != null) {


                    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                    if (wifiInfo != null) {

                        sWifiMac = wifiInfo.getMacAddress();
                        // A value equal to FAKE_MAC is not accepted, and the search goes on to the
                        // interface file.
                        if (!FAKE_MAC.equals(sWifiMac)) {
                            return sWifiMac;
                        }
                    }
                }
            }

            // The wifi.interface property names the interface when set; otherwise wlan0 is used.
            String netWork = "wlan0";
            String prop = MiscHelper.getprop("wifi.interface");
            if (!TextUtils.isEmpty(prop)) {
                netWork = prop;
            }
            File wifiMacFile = new File("/sys/class/net/" + netWork + "/address");
            // fileGetLine gives an empty string on any failure, which sends control to the
            // interface enumeration.
            sWifiMac = MiscHelper.fileGetLine(wifiMacFile);
            if (TextUtils.isEmpty(sWifiMac)) {
                try {
                    for (Enumeration<NetworkInterface> en =
                         NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {

                        NetworkInterface intf = en.nextElement();
                        // Only the interface whose name matches, ignoring case, is turned into
                        // text.
                        if (intf.getName().equalsIgnoreCase(netWork)) {

                            byte[] mac = intf.getHardwareAddress();
                            // An interface with no hardware address ends the search, returning the
                            // empty value read from the file.
                            if (mac==null) return sWifiMac;

                            StringBuilder buf = new StringBuilder();
                            for (byte aMac : mac) {
                                buf.append(String.format("", aMac));
                            }
                            if (buf.length() > 0) {
                                buf.deleteCharAt(buf.length() - 1);
                            }
                            sWifiMac = buf.toString();
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
        return sWifiMac;
    }

    public static boolean isValidWifiMac(String wifiMac) {
        // Rejects only values equal, ignoring case, to an entry of KNOWN_FAKE_WIFI_MAC; anything
        // else, null included, counts as valid.
        for (String mac : KNOWN_FAKE_WIFI_MAC) {
            if (mac.equalsIgnoreCase(wifiMac)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidAndroidId(String androidId) {
        // KNOWN_FAKE_ANDROID_ID has no entries, so every id, null included, is reported valid.
        for (String aid : KNOWN_FAKE_ANDROID_ID) {
            if (aid.equalsIgnoreCase(androidId)) {
                return false;
            }
        }
        return true;
    }

    public static String validate(String buvid) {
        if (buvid == null) {
            return null;
        }
        int length = buvid.length();
        // Accepts 1 to 64 characters drawn only from letters, digits, '-' and '_': ab-1_X is
        // returned unchanged, while ab.1, an empty string or 65 characters give null.
        if (length == 0 || length > 64) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            char c = buvid.charAt(i);
            if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || ('0' <= c && c <= '9')
                    || c == '-' || c == '_') {
                continue;
            }
            return null;
        }
        return buvid;
    }

}

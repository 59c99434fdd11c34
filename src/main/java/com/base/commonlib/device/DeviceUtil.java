/*
 * Gathers device identifiers and state from one singleton bound to an application context, caching
 * each value in a field. Getters that take a ValueType answer from that field for CACHE when it is
 * set, and otherwise query the system or preferences again and refresh it. Consent is a flag in
 * the commonlib_device preferences that setAgreePrivacyPolicy sets and nothing here clears; the
 * udid and buvid do not depend on it. The udid persists in preferences and external storage, the
 * bdid and buvid persist in preferences, and battery values come from the receiver the constructor
 * registers.
 */
package com.base.commonlib.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.base.commonlib.logger.Logger;
import com.base.commonlib.udid.IdExternalStorageCache;
import com.base.oaid.IdsManager;
import com.base.oaid.OaidCallback;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 设备信息：udid、bdid、buvid、网络类型、OAID 等。
 * 未同意隐私政策前，设备信息、bdid、Wi-Fi MAC 和 OAID 返回空值。
 */
public class DeviceUtil {

    /**
     * Receives the OAID, never null, and the cost of the lookup in milliseconds.
     */
    public interface OAidCallBack {
        void onResult(String oaid, long costTime);
    }

    private static final String SP_NAME = "commonlib_device";
    private static final String KEY_AGREE_PRIVACY = "agree_privacy_policy";
    private static final String KEY_UDID = "udid";
    private static final String KEY_BDID = "bdid";
    // buvid 与 com.obratix.android.dc.buvid.SPUtils 共用同一个文件和键，两处得到同一个 buvid
    private static final String BUVID_SP_NAME = "data_sdk_sp";
    private static final String KEY_CUR_BUVID = "cur_buvid";
    private static final String KEY_OLD_BUVID = "old_buvid";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DeviceUtil sInstance;

    private final Context mContext;
    private String mUdid;
    private String mBdid;
    private String mBuvidV1;
    private String mBuvidV2;
    private String mNetworkType;
    private String mWifiMac;
    private String mDeviceInfo;

    /**
     * A null context skips receiver registration, so this instance then never updates the battery
     * values.
     */
    private DeviceUtil(Context context) {
        mContext = context;
        if (context != null) {
            try {
                // ACTION_BATTERY_CHANGED 只发给运行时注册的接收者
                context.registerReceiver(new BatterReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch (Exception e) {
                Logger.e("register battery receiver failed: " + e.getMessage());
            }
        }
    }

    /**
     * Keeps the application context of the first caller.
     */
    public static DeviceUtil getInstance(Context context) {
        // An instance built without a context is replaced once a context arrives, but one built
        // with a context is never replaced, so later contexts are ignored and at most one battery
        // receiver is registered. The check repeats inside the lock so that two racing threads
        // build only one instance.
        if (sInstance == null || (sInstance.mContext == null && context != null)) {
            synchronized (DeviceUtil.class) {
                if (sInstance == null || (sInstance.mContext == null && context != null)) {
                    // The application context keeps no Activity alive through this static
                    // instance.
                    sInstance = new DeviceUtil(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the instance made by getInstance(Context); without one, values needing a context
     * come back empty.
     */
    public static DeviceUtil getInstance() {
        // Never builds an instance with a context; when none exists yet, it creates one without a
        // context.
        return getInstance(null);
    }

    public Context getContext() {
        return mContext;
    }

    private SharedPreferences sp(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setAgreePrivacyPolicy() {
        // The flag is only ever set to true here; apply updates the in-memory preferences at once,
        // so getAgreePrivacyPolicy sees the change immediately.
        sp(SP_NAME).edit().putBoolean(KEY_AGREE_PRIVACY, true).apply();
    }

    public boolean getAgreePrivacyPolicy() {
        // A missing context counts as no consent.
        return mContext != null && sp(SP_NAME).getBoolean(KEY_AGREE_PRIVACY, false);
    }

    /**
     * The udid from external storage, else the one kept in preferences, else a new random one
     * that is kept.
     */
    public synchronized String getUdid() {
        // Once set, the udid stays fixed for the process, and storage is not read again.
        if (!TextUtils.isEmpty(mUdid)) {
            return mUdid;
        }
        IdExternalStorageCache.init(mContext);
        String udid = IdExternalStorageCache.getUdid();
        if (TextUtils.isEmpty(udid)) {
            // Fallback order: external storage, then preferences, then a random 36-character UUID.
            udid = sp(SP_NAME).getString(KEY_UDID, "");
        }
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString();
        }
        // Both stores are written every time, so a udid found in only one of them is copied to the
        // other.
        sp(SP_NAME).edit().putString(KEY_UDID, udid).apply();
        IdExternalStorageCache.setUdid(udid);
        mUdid = udid;
        return mUdid;
    }

    /**
     * md5 of ANDROID_ID; empty before privacy consent.
     */
    public synchronized String getBdid(ValueType type) {
        if (!getAgreePrivacyPolicy()) {
            return "";
        }
        // CACHE with a non-empty field answers from memory; REAL_TIME always continues below.
        if (type == ValueType.CACHE && !TextUtils.isEmpty(mBdid)) {
            return mBdid;
        }
        String bdid = sp(SP_NAME).getString(KEY_BDID, "");
        // REAL_TIME always recomputes and overwrites the stored value, while CACHE with an empty
        // field reuses the stored one if present.
        if (TextUtils.isEmpty(bdid) || type == ValueType.REAL_TIME) {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty ANDROID_ID stores "", so the next call tries again; otherwise the md5 is 32
            // lower-case hex characters.
            bdid = TextUtils.isEmpty(androidId) ? "" : md5(androidId);
            sp(SP_NAME).edit().putString(KEY_BDID, bdid).apply();
        }
        mBdid = bdid;
        return mBdid;
    }

    /**
     * The buvid this one replaced, or "" when there was none.
     */
    public synchronized String getBuvidV1(ValueType type) {
        // Only getBuvidV2 sets mBuvidV1, so null means no read has happened yet, while "" is a
        // valid cached answer.
        if (type == ValueType.CACHE && mBuvidV1 != null) {
            return mBuvidV1;
        }
        // The fresh read of the shared file also refreshes mBuvidV2.
        getBuvidV2(ValueType.REAL_TIME);
        return mBuvidV1;
    }

    /**
     * The current buvid; when none is kept a random one ("XW", three salt characters, 32 hex) is
     * made and kept.
     */
    public synchronized String getBuvidV2(ValueType type) {
        if (type == ValueType.CACHE && !TextUtils.isEmpty(mBuvidV2)) {
            return mBuvidV2;
        }
        SharedPreferences sp = sp(BUVID_SP_NAME);
        String buvid = sp.getString(KEY_CUR_BUVID, "");
        if (TextUtils.isEmpty(buvid)) {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            // With the dashes removed the UUID has 32 hex characters; the three salt characters
            // are copies of its positions 2, 12 and 22, giving 37 characters in all. Locale.US
            // keeps the upper-casing independent of the device language.
            buvid = ("XW" + uuid.charAt(2) + uuid.charAt(12) + uuid.charAt(22) + uuid).toUpperCase(Locale.US);
            sp.edit().putString(KEY_CUR_BUVID, buvid).apply();
        }
        // This class never writes the old buvid, so V1 is whatever the shared file holds under
        // that key, or "" when absent.
        mBuvidV1 = sp.getString(KEY_OLD_BUVID, "");
        mBuvidV2 = buvid;
        return mBuvidV2;
    }

    /**
     * "none" when not connected, else "wifi", "mobile", "ethernet" or "other".
     */
    public String getNetworkType(ValueType type) {
        if (type == ValueType.CACHE && mNetworkType != null) {
            return mNetworkType;
        }
        String networkType = "none";
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A disconnected or missing network stays "none", and any exception, such as a missing
            // context or permission, also gives "none".
            if (info != null && info.isConnected()) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        networkType = "wifi";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        networkType = "mobile";
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        networkType = "ethernet";
                        break;
                    default:
                        networkType = "other";
                        break;
                }
            }
        } catch (Exception e) {
            Logger.e("getNetworkType: " + e.getMessage());
        }
        // The result is cached even when it is "none".
        mNetworkType = networkType;
        return mNetworkType;
    }

    public String getAppPackageName(ValueType type) {
        // type is ignored, and the package name is read from the context on every call.
        return mContext == null ? "" : mContext.getPackageName();
    }

    /**
     * Empty before privacy consent.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public synchronized String getWifiMac(ValueType type) {
        if (!getAgreePrivacyPolicy()) {
            return "";
        }
        if (type == ValueType.CACHE && mWifiMac != null) {
            return mWifiMac;
        }
        String mac = "";
        try {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // Exceptions are logged and leave mac empty, and that empty value is still cached.
            if (wm != null && wm.getConnectionInfo() != null && wm.getConnectionInfo().getMacAddress() != null) {
                mac = wm.getConnectionInfo().getMacAddress();
            }
        } catch (Exception e) {
            Logger.e("getWifiMac: " + e.getMessage());
        }
        mWifiMac = mac;
        return mWifiMac;
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            // Flags 0 asks for basic package info only; any exception, not only not-found, counts
            // as not installed.
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            // NameNotFoundException: not installed
            return false;
        }
    }

    public boolean isHarmonyOs() {
        try {
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            Method method = clz.getMethod("getOsBrand");
            // invoke gets clz as its target, which a static method ignores; any failure, including
            // the class being absent on other devices, yields false.
            return "harmony".equalsIgnoreCase(String.valueOf(method.invoke(clz)));
        } catch (Throwable e) {
            return false;
        }
    }

    public String getHarmonyVersion() {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class);
            // SystemProperties.get returns "" for an unset key, and any reflection failure also
            // yields "".
            return String.valueOf(get.invoke(clz, "hw_sc.build.platform.version"));
        } catch (Throwable e) {
            return "";
        }
    }

    public String getDeviceInfo() {
        // The no-argument form always recomputes instead of using the cache.
        return getDeviceInfo(ValueType.REAL_TIME);
    }

    /**
     * The device info as JSON; empty before privacy consent.
     */
    public synchronized String getDeviceInfo(ValueType type) {
        if (!getAgreePrivacyPolicy()) {
            return "";
        }
        if (type == ValueType.CACHE && !TextUtils.isEmpty(mDeviceInfo)) {
            return mDeviceInfo;
        }
        try {
            JSONObject json = new JSONObject();
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
            json.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            json.put("udid", getUdid());
            // The same type flows into the nested getters, so REAL_TIME refreshes their caches
            // too; getUdid and isHarmonyOs ignore it.
            json.put("bd_id", getBdid(type));
            json.put("buvid", getBuvidV2(type));
            json.put("oaid", IdsManager.getInstance(mContext).getOAID());
            json.put("wifi_mac", getWifiMac(type));
            json.put("network_type", getNetworkType(type));
            json.put("package_name", getAppPackageName(type));
            json.put("harmony", isHarmonyOs() ? 1 : 0);
            // Battery values are the static fields the receiver last stored, not values read at
            // this moment.
            json.put("battery_level", BatterReceiver.batteryLevel);
            json.put("battery_plugged", BatterReceiver.plugged);
            json.put("battery_health", BatterReceiver.batteryHealth);
            mDeviceInfo = json.toString();
        } catch (Exception e) {
            Logger.e("getDeviceInfo: " + e.getMessage());
            // Any failure, such as a JSONException, caches "", so the next CACHE call builds the
            // JSON again.
            mDeviceInfo = "";
        }
        return mDeviceInfo;
    }

    /**
     * OAID through IdsManager; cost in milliseconds. Before privacy consent it answers "" at once.
     */
    public void getOaid(final OAidCallBack callBack) {
        // A null callback returns before consent is checked or IdsManager is touched.
        if (callBack == null) {
            return;
        }
        if (!getAgreePrivacyPolicy()) {
            callBack.onResult("", 0L);
            return;
        }
        IdsManager manager = IdsManager.getInstance(mContext);
        // init runs before every lookup, not only the first.
        manager.init();
        manager.getIds(new OaidCallback() {
            @Override
            public void onResult(int code, String msg, String oaid, long durationNanos) {
                Logger.i("getOaid: " + code + " " + msg);
                // A null oaid becomes "", and nanoseconds convert by truncation, so 1,999,999 ns
                // reports 1 ms.
                callBack.onResult(oaid == null ? "" : oaid, TimeUnit.NANOSECONDS.toMillis(durationNanos));
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x formats a Byte by its unsigned value, so byte -1 prints "ff", just as
                // MD5.sign's & 0xff does; any failure returns "".
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Holds the app's game and channel settings in one shared instance, filled from the application's
 * manifest meta-data. loadFromManifest must run before getInstance, which throws until an instance
 * exists. Each load builds a fresh object and replaces the shared one. Fields stay public and
 * mutable, and the loader never sets debug or oaid, so those keep their defaults unless set on the
 * instance later.
 */
package com.obratix.android.uo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obratix.android.uo.utils.Orientation;

import java.util.Locale;

public class BSGameInfo {
    /**
     * Set only by loadFromManifest; null until then.
     */
    private static BSGameInfo instance;
    public String appName;//游戏名称
    public String isLicense;
    public String appId;//游戏APPID
    public String cpId;//游戏CPID
    public String channelId;//渠道号
    public String serverId;//游戏服务器id
    public String serverName;//游戏服务器名称
    public String appkey;//游戏appkey
    public String channelSdkVersion;//渠道SDK版本
    public String channelAppId;
    public String channelCpId;
    public String channelAppKey;
    public String channelAppSecret;
    public String channelServerId;
    public String channelPaymentRatio;//游戏平台比例，默认 1
    public boolean debug = false;
    public String jalnoVelVersion;
    public String hotfixVersion;
    public String oaid;
    public Orientation orientation;

    private BSGameInfo() {
    }

    public static BSGameInfo getInstance() {
        if (instance == null) {
            throw new IllegalStateException("请将application指定为\"com.obratix.android.uo.BSGameApplication\"或者其子类！");
        }
        return instance;
    }

    public static BSGameInfo loadFromManifest(Context ctx) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // The shared instance is assigned before any meta-data is read, so getInstance succeeds
        // from here on even if a later step throws.
        instance = new BSGameInfo();
        instance.appName = instance.getApplicationName(ctx);

        Object o = applicationInfo.metaData.get("ONE_CPID");
        // ONE_CPID and ONE_CHANNEL_SDK_VERSION are the only keys read this way whose absence
        // leaves the field null.
        if (o != null) {
            instance.cpId = String.valueOf(o);
        }

        o = applicationInfo.metaData.get("ONE_APPID");
        // String.valueOf turns an absent key into the text "null" and a numeric value into decimal
        // text, so a manifest integer 1234 becomes "1234".
        instance.appId = String.valueOf(o);

        o = applicationInfo.metaData.get("ONE_SERVERID");
        instance.serverId = String.valueOf(o);

        o = applicationInfo.metaData.get("ONE_SERVERNAME");
        instance.serverName = String.valueOf(o);

        o = applicationInfo.metaData.get("ONE_APPKEY");
        instance.appkey = String.valueOf(o);

        o = applicationInfo.metaData.get("ONE_LICENSE");
        // A missing license flag defaults to "0".
        o = o != null ? o : "0";
        instance.isLicense = String.valueOf(o);

        o = applicationInfo.metaData.get("ONE_CHANNELID");
        instance.channelId = String.valueOf(o);

        o = applicationInfo.metaData.get("ONE_CHANNEL_CPID");
        instance.channelCpId = String.valueOf(o);

        o = applicationInfo.metaData.get("ONE_CHANNEL_APPID");
        instance.channelAppId = String.valueOf(o);

        o = applicationInfo.metaData.get("ONE_CHANNEL_SDK_VERSION");
        instance.channelSdkVersion = o != null ? String.valueOf(o) : null;

        o = applicationInfo.metaData.get("ONE_CHANNEL_SERVERID");
        instance.channelServerId = String.valueOf(o);

        o = applicationInfo.metaData.get("ONE_CHANNEL_PAYMENT_RATIO");
        // A missing ratio defaults to "1".
        o = o != null ? o : "1";
        instance.channelPaymentRatio = String.valueOf(o);

        o = applicationInfo.metaData.get("ONE_SDK_VERSION");
        instance.jalnoVelVersion = String.valueOf(o);

        o = applicationInfo.metaData.get("FIX_LABEL");
        instance.hotfixVersion = String.valueOf(o);

        // Bundle.getString returns null when the key is absent or holds a non-string value, so
        // these two fields end up null rather than the text "null".
        instance.channelAppKey = applicationInfo.metaData.getString("ONE_CHANNEL_APPKEY");
        instance.channelAppSecret = applicationInfo.metaData.getString("ONE_CHANNEL_APPSECRET");

        String orientation = applicationInfo.metaData.getString("ONE_ORIENTATION");
        try {
            // Locale.US keeps upper-casing independent of the device language. "landscape" maps to
            // LANDSCAPE; a missing key (null) or an unknown name throws and falls back to
            // UNSPECIFIED.
            instance.orientation = Orientation.valueOf(orientation.toUpperCase(Locale.US));
        } catch (Exception e) {
            instance.orientation = Orientation.UNSPECIFIED;
        }

        return instance;
    }

    public boolean isLandScape() {
        return orientation == Orientation.LANDSCAPE;
    }

    /**
     * Reads the app label from the package manager; a null label gives "default".
     */
    private String getApplicationName(Context c) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = c.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        CharSequence label = packageManager.getApplicationLabel(applicationInfo);
        String applicationName = label != null ? label.toString() : null;
        if (applicationName == null) {
            applicationName = "default";
        }
        return applicationName;
    }

    @Override
    public String toString() {
        // Lists most fields; oaid, jalnoVelVersion and hotfixVersion are left out.
        return "BSGameInfo{" +
                "appName='" + appName + '\'' +
                ", isLicense='" + isLicense + '\'' +
                ", appId='" + appId + '\'' +
                ", cpId='" + cpId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", appkey='" + appkey + '\'' +
                ", channelSdkVersion='" + channelSdkVersion + '\'' +
                ", channelAppId='" + channelAppId + '\'' +
                ", channelCpId='" + channelCpId + '\'' +
                ", channelAppKey='" + channelAppKey + '\'' +
                ", channelAppSecret='" + channelAppSecret + '\'' +
                ", channelServerId='" + channelServerId + '\'' +
                ", channelPaymentRatio='" + channelPaymentRatio + '\'' +
                ", debug=" + debug +
                ", orientation=" + orientation +
                '}';
    }
}

/*
 * Holds channel, game, area and brand identifiers plus the SDK version name, filled by init from
 * the app's manifest meta-data. When the meta-data marks the app as a parent package, the values
 * come from a Base64-encoded JSON asset instead. Any failure on that path falls back to the
 * meta-data. Callers must run init before reading; until then every getter returns null.
 */
package com.jalnovel.android.main.shell.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Base64InputStream;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class ChannelInfo {
    private String globalChannelId;
    private String areaId;
    private String globalGameId;
    private String brandId;
    private String globalChannelName;
    private String sdkVersionName;

    /**
     * The JSON keys mix naming styles, camelCase and one snake_case global_game_id, and must match
     * the asset's "android" object exactly.
     */
    private static final String GLOBAL_CHANNEL_ID = "globalChannelId";               // 渠道号
    private static final String GLOBAL_GAME_ID = "global_game_id";                   // 游戏ID
    private static final String AREA_ID = "areaId";                                 // 地区ID
    private static final String BRAND_ID = "brandId";                               // 品牌ID
    private static final String GLOBAL_CHANNEL_NAME = "globalChannelName";          // 渠道名称

    private static final String ONE_SDK_VERSION = "ONE_SDK_VERSION";                // 聚合SDK版本号

    /**
     * These meta-data keys are used only by the fallback path.
     */
    private static final String META_KEY_GLOBAL_CHANNEL_ID = "ONE_GLOBAL_CHANNEL_ID";
    private static final String META_KEY_GLOBAL_GAME_ID = "ONE_GLOBAL_GAME_ID";
    private static final String META_KEY_GLOBAL_AREA_ID = "ONE_GLOBAL_AREA_ID";
    private static final String META_KEY_GLOBAL_BRAND_ID = "ONE_GLOBAL_BRAND_ID";
    private static final String META_KEY_GLOBAL_CHANNEL_NAME = "ONE_GLOBAL_CHANNEL_NAME";

    public void init(Context context) {
        boolean isParentRole = false;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object parentPackage = applicationInfo.metaData.get("ONE_IS_PARENT_PACKAGE");
            // Only a String value exactly equal to "1" selects the asset path. An exception, such
            // as null metaData, leaves isParentRole false.
            isParentRole = "1".equals(parentPackage);
        } catch (Throwable ignore) {
        }
        if (isParentRole) {
            try {
                InputStream inputStream = context.getAssets().open("ONE_SDK.txt");
                // The asset is decoded from Base64 while it is read, then its lines are joined
                // without separators into one JSON string.
                Base64InputStream base64InputStream = new Base64InputStream(inputStream, Base64.DEFAULT);
                BufferedReader reader = new BufferedReader(new InputStreamReader(base64InputStream, StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                JSONObject configJson = new JSONObject(sb.toString());
                JSONObject androidConfig = configJson.getJSONObject("android");
                // Each getString throws if a key is missing. Fields assigned before the failure
                // keep their asset values, and the meta-data fallback then overwrites them, except
                // globalChannelId when its meta-data entry is absent.
                this.globalChannelId = androidConfig.getString(GLOBAL_CHANNEL_ID);
                this.globalGameId = androidConfig.getString(GLOBAL_GAME_ID);
                this.brandId = androidConfig.getString(BRAND_ID);
                this.areaId = androidConfig.getString(AREA_ID);
                this.globalChannelName = androidConfig.getString(GLOBAL_CHANNEL_NAME);

                // Even on the asset path, the version comes from meta-data. A missing entry
                // becomes the literal string "null".
                this.sdkVersionName = String.valueOf(applicationInfo.metaData.get(ONE_SDK_VERSION));
                // Returning here skips the meta-data fallback.
                return;
            } catch (Exception ignore) {
            }
        }

        // 非母包或读取配置文件失败时，从meta-data读取
        try {
            readParameterFromMeta(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readParameterFromMeta(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object channelId = applicationInfo.metaData.get(META_KEY_GLOBAL_CHANNEL_ID);
            // Only the channel id is null-checked, so a missing entry leaves any earlier value in
            // place. The other fields below turn a missing entry into "null" through
            // String.valueOf.
            if (channelId != null) {
                this.globalChannelId = String.valueOf(channelId);
            }
            Object gameId = applicationInfo.metaData.get(META_KEY_GLOBAL_GAME_ID);
            this.globalGameId = String.valueOf(gameId);
            Object brandId = applicationInfo.metaData.get(META_KEY_GLOBAL_BRAND_ID);
            this.brandId = String.valueOf(brandId);
            Object areaId = applicationInfo.metaData.get(META_KEY_GLOBAL_AREA_ID);
            this.areaId = String.valueOf(areaId);

            Object channelName = applicationInfo.metaData.get(META_KEY_GLOBAL_CHANNEL_NAME);
            this.globalChannelName = String.valueOf(channelName);
            Object sdkVersion = applicationInfo.metaData.get(ONE_SDK_VERSION);
            this.sdkVersionName = String.valueOf(sdkVersion);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public void setSdkVersionName(String sdkVersionName) {
        this.sdkVersionName = sdkVersionName;
    }

    public String getGlobalChannelId() {
        return globalChannelId;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getGlobalGameId() {
        return globalGameId;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getGlobalChannelName() {
        return globalChannelName;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }
}

/*
 * Holds the legacy app, merchant, server and channel identifiers, filled by init either from a
 * Base64-encoded JSON asset or from manifest meta-data. The asset is used only when meta-data
 * ONE_IS_PARENT_PACKAGE is the String "1"; otherwise, or if reading it fails, the meta-data is
 * used. Setters let callers override any value afterwards.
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

public class LegacyGameInfo {

    private String gameId;
    private String merchantId;
    private String serverId;
    private String channelId;
    private String serverName;
    public static final String META_APP_ID= "ONE_APPID";
    public static final String META_MERCHANT_ID= "ONE_MERCHANTID";
    public static final String META_SERVER_ID= "ONE_SERVERID";
    public static final String META_CHANNEL_ID= "ONE_CHANNELID";
    public static final String META_SERVER_NAME= "ONE_SERVERNAME";

    public static final String ONE_IS_PARENT_PACKAGE = "ONE_IS_PARENT_PACKAGE";

    public static final String GAME_INFO_FILE = "ONE_SDK.txt";

    public LegacyGameInfo(){}

    /**
     * Leaves serverName null.
     */
    public LegacyGameInfo(String gameId, String merchantId, String serverId, String channelId) {
        this.gameId = gameId;
        this.merchantId = merchantId;
        this.serverId = serverId;
        this.channelId = channelId;
    }

    public void init(Context context) {
        boolean isParentRole = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object parentPackage = applicationInfo.metaData.get("ONE_IS_PARENT_PACKAGE");
            // An exception, such as null metaData, leaves isParentRole false and forces the
            // meta-data path.
            isParentRole = "1".equals(parentPackage);
        } catch (Throwable ignore) {
        }
        if (isParentRole) {
            // The try-with-resources closes the asset stream on both success and failure.
            try (InputStream inputStream = context.getAssets().open(GAME_INFO_FILE)) {
                Base64InputStream base64InputStream = new Base64InputStream(inputStream, Base64.DEFAULT);
                BufferedReader reader = new BufferedReader(new InputStreamReader(base64InputStream, StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are concatenated without separators before JSON parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                JSONObject configJson = new JSONObject(sb.toString());
                JSONObject androidConfig = configJson.getJSONObject("android");
                // The asset's "appId" key fills gameId. Any missing key throws, which is swallowed
                // below. Fields already assigned from the asset are then overwritten by the
                // meta-data path.
                this.gameId = androidConfig.getString("appId");
                this.merchantId = androidConfig.getString("merchantId");
                this.serverId = androidConfig.getString("serverId");
                this.serverName = androidConfig.getString("serverName");
                this.channelId = androidConfig.getString("channelId");
                // Returning here keeps the meta-data from overriding the asset values.
                return;
            } catch (Exception ignore) {
            }
        }

        // 非母包或读取配置文件失败时，从meta-data读取
        readParameterFromMeta(context);
    }

    /**
     * Every missing meta-data entry becomes the literal string "null" through String.valueOf. Null
     * metaData or a missing package is caught, leaving any fields not yet assigned unchanged.
     */
    private void readParameterFromMeta(Context context) {

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object gameId = applicationInfo.metaData.get(META_APP_ID);
            this.gameId = String.valueOf(gameId);
            Object merchantId = applicationInfo.metaData.get(META_MERCHANT_ID);
            this.merchantId = String.valueOf(merchantId);
            Object serverId = applicationInfo.metaData.get(META_SERVER_ID);
            this.serverId = String.valueOf(serverId);
            Object serverName = applicationInfo.metaData.get(META_SERVER_NAME);
            this.serverName = String.valueOf(serverName);
            Object channelId = applicationInfo.metaData.get(META_CHANNEL_ID);
            this.channelId = String.valueOf(channelId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}

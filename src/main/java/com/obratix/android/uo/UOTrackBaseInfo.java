/*
 * Answers the tracking library's questions about the report endpoint and the game, device and
 * user. Each getter reads its source again on every call, so later changes to BSGameInfo or the
 * pushed user show up in the next report. Device values are requested with ValueType.CACHE, and
 * OS, model and brand come straight from android.os.Build. The report and config URLs share one
 * base, and the BI variants delegate to them, so changing GAME_INFO_URL moves every endpoint at
 * once.
 */
package com.obratix.android.uo;

import android.content.Context;
import android.os.Build;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.base.trackingdata.constants.TrackConstants;
import com.jalnovel.android.main.shell.model.User;
import com.obratix.android.uo.push.UOPushHelper;

/**
 * 埋点基础信息：游戏配置来自 BSGameInfo，设备字段来自 DeviceUtil，上报地址为 Constants.GAME_INFO_URL
 */
public class UOTrackBaseInfo implements TrackBaseInfoDelegate {
    /**
     * Appended to Constants.GAME_INFO_URL to form the config endpoint, so the config URL is always
     * the report URL followed by this path.
     */
    private static final String COLLECTOR_CONFIG_PATH = "/collector/api/config";

    private final Context context;

    public UOTrackBaseInfo(Context context) {
        // Only the application context is kept, so holding this object for the life of the tracker
        // never keeps an Activity alive.
        this.context = context.getApplicationContext();
    }

    private BSGameInfo info() {
        return BSGameInfo.getInstance();
    }

    private DeviceUtil device() {
        return DeviceUtil.getInstance(context);
    }

    @Override
    public boolean enableReport() {
        // Reporting is switched on unconditionally; nothing here consults configuration or
        // consent.
        return true;
    }

    @Override
    public String getConfigUrl() {
        return Constants.GAME_INFO_URL + COLLECTOR_CONFIG_PATH;
    }

    @Override
    public String getReportUrl() {
        return Constants.GAME_INFO_URL;
    }

    @Override
    public String getProductId() {
        // The product id and the game id both return the same BSGameInfo.appId value.
        return info().appId;
    }

    @Override
    public String getBuvid() {
        // CACHE asks DeviceUtil for its stored value; the same mode is used for the network type
        // and bdid below.
        return device().getBuvidV2(ValueType.CACHE);
    }

    @Override
    public String getGameId() {
        return info().appId;
    }

    @Override
    public String getUdid() {
        return device().getUdid();
    }

    @Override
    public String getServerId() {
        return info().serverId;
    }

    @Override
    public String getChannelId() {
        return info().channelId;
    }

    @Override
    public String getMerchantId() {
        return info().cpId;
    }

    @Override
    public String getSdkType() {
        return Constants.CHANNEL_SDK_TYPE;
    }

    @Override
    public String getSdkVer() {
        return Constants.SDK_VER;
    }

    @Override
    public String getLogAppId() {
        return TrackConstants.APPID;
    }

    @Override
    public String getLogTopicId() {
        return TrackConstants.TOPICID;
    }

    @Override
    public String getBIReportUrl() {
        // The BI URLs delegate to the plain getters rather than to the constants, so overriding
        // getReportUrl or getConfigUrl changes both.
        return getReportUrl();
    }

    @Override
    public String getBIConfigUrl() {
        return getConfigUrl();
    }

    @Override
    public String getNetworkType() {
        return device().getNetworkType(ValueType.CACHE);
    }

    @Override
    public String getOperator() {
        return "";
    }

    @Override
    public String getBdid() {
        return device().getBdid(ValueType.CACHE);
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getBrand() {
        return Build.BRAND;
    }

    @Override
    public String getAdid() {
        // A missing oaid is reported as an empty string rather than null.
        return info().oaid == null ? "" : info().oaid;
    }

    @Override
    public String getUid() {
        // The uid follows the user currently held by UOPushHelper, and is empty while no user is
        // set.
        User user = UOPushHelper.getInstance().getUser();
        return user == null ? "" : user.uid;
    }

    @Override
    public String getJalnoVelVersion() {
        return info().jalnoVelVersion;
    }
}

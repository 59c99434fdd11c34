/*
 * Implementer-supplied source of switch, endpoint, identity and device values; every value is a
 * string except the boolean enableReport.
 */
package com.base.trackingdata.common;

/**
 * 由接入方提供的埋点基础信息：开关、上报与配置地址、各类 id 及设备字段
 */
public interface TrackBaseInfoDelegate {

    boolean enableReport();

    String getConfigUrl();

    String getReportUrl();

    String getProductId();

    String getBuvid();

    String getGameId();

    String getUdid();

    String getServerId();

    String getChannelId();

    String getMerchantId();

    String getSdkType();

    String getSdkVer();

    String getLogAppId();

    String getLogTopicId();

    String getBIReportUrl();

    String getBIConfigUrl();

    String getNetworkType();

    String getOperator();

    String getBdid();

    String getOSVersion();

    String getModel();

    String getBrand();

    String getAdid();

    String getUid();

    String getJalnoVelVersion();
}

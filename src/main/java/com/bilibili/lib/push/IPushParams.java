/*
 * Supplies the keys, context, app and user identifiers a push setup needs. Its default methods
 * take the mobi app and version code from BPushFoundation and report push as enabled. They leave
 * the report extras unchanged, return an empty class name and allow red-dot clearing.
 */
package com.bilibili.lib.push;

import android.content.Context;

import java.util.Map;

public interface IPushParams {

    String getAppKey();

    String getSecretKey();

    Context getContext();

    String getPushAppId();

    String getUserId(Context context);

    String getBuvid();

    String getUserAccessKey(Context context);

    default String getMobiApp() {
        return BPushFoundation.getMobiApp();
    }

    default int getVersionCode() {
        return BPushFoundation.getVersionCode();
    }

    default void collocateExtraReportParams(Map<String, String> extra) {
    }

    default boolean isEnable() {
        return true;
    }

    default String dotClassName() {
        return "";
    }

    default boolean clearReddot() {
        return true;
    }

}

/*
 * Supplies the push library with app identity and user data. Credentials come from string
 * resources looked up by name. User fields, the enable flags and the Application are read from
 * GSPushParams on every call. BPushParamsImpl forwards most of its answers to this object, so both
 * paths share the same credential caches.
 */
package com.gs.push.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.lib.push.BPushFoundation;

public class BPushFoundationImpl implements BPushFoundation.Delegate {

    private GSPushParams gsPushParams;

    public BPushFoundationImpl(GSPushParams gsPushParams) {
        this.gsPushParams = gsPushParams;
    }

    public Application getApplication() {
        return gsPushParams.getApplication();
    }

    /**
     * These fields cache the values lazily. Because the check is isEmpty, a missing resource, read
     * back as "", is looked up again on every call instead of being cached.
     */
    private String appId;
    private String appKey;
    private String appSecretkey;

    public String getAppId() {
        if (TextUtils.isEmpty(appId)) {
            appId = ResourceUtils.getResString(getApplication(), ResourceUtils.PUSH_GSC_APPID);
        }

        return appId;
    }

    public String getAppKey() {

        if (TextUtils.isEmpty(appKey)) {
            appKey = ResourceUtils.getResString(getApplication(), ResourceUtils.PUSH_GSC_APPKEY);
        }

        return appKey;

    }

    public String getAppSecretkey() {

        if (TextUtils.isEmpty(appSecretkey)) {
            appSecretkey = ResourceUtils.getResString(getApplication(), ResourceUtils.PUSH_GSC_SECRETKEY);
        }

        return appSecretkey;
    }

    public String getBuvid() {
        return gsPushParams.getBuvid();
    }

    public String getUserId() {
        return gsPushParams.getUserId();
    }

    public String getUserAccessKey() {
        return gsPushParams.getUserAccessKey();
    }

    public boolean isEnablePush() {
        return gsPushParams.isEnablePush();
    }

    public boolean isClearReddot() {
        return gsPushParams.isClearReddot();
    }

    /**
     * Returns the manifest's application meta-data Bundle, or null when the manifest declares
     * none.
     */
    @Override
    public Bundle metaData() {
        Bundle metaBundle = null;
        PackageManager packageManager = gsPushParams.getApplication().getPackageManager();
        ApplicationInfo info;
        try {
            info = packageManager.getApplicationInfo(gsPushParams.getApplication().getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                metaBundle = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup miss on the app's own package is rethrown unchecked, so the caller of
            // metaData gets an exception rather than a null Bundle.
            throw new RuntimeException(
                    "Could not read the name in the manifest file.", e);
        }

        return metaBundle;

    }

    @Override
    public String mobiApp() {
        return "android";
    }

    @Override
    public int versionCode() {
        return getAppVersionCode(gsPushParams.getApplication());
    }

    /**
     * Reads the installed package's versionCode and falls back to 0 when the package lookup fails.
     */
    private int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return 0;
    }

}

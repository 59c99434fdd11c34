/*
 * Adapts BPushFoundationImpl to the IPushParams interface that the library reads its settings
 * from, and forwards nearly every getter.
 */
package com.gs.push.core;

import android.content.Context;

import com.bilibili.lib.push.IPushParams;

import java.util.Map;
import java.util.Random;

public class BPushParamsImpl implements IPushParams {

    BPushFoundationImpl mFoundation;

    public BPushParamsImpl(BPushFoundationImpl foundation){
        mFoundation = foundation;
    }

    @Override
    public String getMobiApp() {
        return mFoundation.mobiApp();
    }

    @Override
    public int getVersionCode() {
        return mFoundation.versionCode();
    }

    @Override
    public String dotClassName() {
        return "";
    }

    @Override
    public boolean clearReddot() {
        return mFoundation.isClearReddot();
    }

    @Override
    public String getPushAppId() {
        // The app id is the push_gsc_appid string resource, cached by the foundation after its
        // first non-empty read.
        return mFoundation.getAppId();
    }

    @Override
    public String getBuvid() {
        return mFoundation.getBuvid();
    }

    /**
     * The Context argument is ignored; the user id comes from GSPushParams through the foundation.
     */
    @Override
    public String getUserId(Context context) {
        return mFoundation.getUserId();
    }

    @Override
    public String getUserAccessKey(Context context) {
        return mFoundation.getUserAccessKey();
    }

    @Override
    public String getAppKey() {
        return mFoundation.getAppKey();
    }

    @Override
    public String getSecretKey() {
        return mFoundation.getAppSecretkey();
    }

    /**
     * Fills the caller's map in place with a fixed source tag and a random int seeded from the
     * current time, which may be negative. For example, "refresh-ts" could become "-1234567".
     */
    @Override
    public void collocateExtraReportParams(Map<String, String> extraMap) {
        extraMap.put("source", "gs-push");
        extraMap.put("refresh-ts", "" + new Random(System.currentTimeMillis()).nextInt());
    }

    @Override
    public boolean isEnable() {
        return mFoundation.isEnablePush();
    }

    @Override
    public Context getContext() {
        return mFoundation.getApplication();
    }

}

/*
 * Supplies the push library with its configuration: the Application, a cached device id, and the
 * current user's uid read from UOPushHelper. It also returns fixed flags, with push enabled,
 * library logging off and badge clearing on. getUserId falls back to an empty string when no user
 * is set or the uid is empty.
 */
package com.obratix.android.uo.push;

import android.app.Application;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;
import com.gs.push.core.GSPushParams;

public class UOPushParamsImpl implements GSPushParams {

    Application mApplication;

    public UOPushParamsImpl(Application application) {
        this.mApplication = application;
    }

    @Override public Application getApplication() {
        return mApplication;
    }

    @Override public String getBuvid() {
        // The device id comes from the ValueType.CACHE variant of getBuvidV2.
        return DeviceUtil.getInstance(mApplication).getBuvidV2(ValueType.CACHE);
    }

    @Override public String getUserId() {
        // A user whose uid field is null throws NullPointerException here.
        if (UOPushHelper.getInstance().getUser() != null && !UOPushHelper.getInstance().getUser().uid.isEmpty()) {
            return UOPushHelper.getInstance().getUser().uid;
        }
        LogUtils.e("uid=empty");
        return "";
    }

    @Override public String getUserAccessKey() {
        return "";
    }

    @Override public boolean isEnablePush() {
        return true;
    }

    @Override public boolean isEnableLog() {
        return false;
    }

    /**
     * true : 第一次需求进平台角标清空（兼容之前版本）
     * false：进入后台（且前台活动task数量为0）后数据重置
     */
    @Override public boolean isClearReddot() {
        return true;
    }

    /**
     * Resolves a string resource by name and returns an empty string if the lookup throws.
     */
    private String getResString(String key) {
        try {
            return mApplication.getResources().getString(ResourceUtil.getStringId(mApplication, key));
        } catch (Exception e) {
            return "";
        }
    }
}

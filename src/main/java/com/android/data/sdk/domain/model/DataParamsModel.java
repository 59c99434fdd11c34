/*
 * Plain mutable bean of the game's input, read and written only through its getters and setters;
 * every value is a String that stays null until set.
 */
package com.android.data.sdk.domain.model;

import com.android.data.sdk.domain.interfaces.NeedField;

/**
 * 游戏传入的参数. Field names and types match DataUpModel's, since CommonTools.copyParentObject copies
 * them by name.
 */
public class DataParamsModel {
    /**
     * Level 2 on merchant_id, app_id, uid and appkey makes the integrity check reject null or
     * empty values; server_id and age carry no NeedField, so they may stay null or empty.
     */
    @NeedField(isNeed = 2)
    private String merchant_id;//商户号
    @NeedField(isNeed = 2)
    private String app_id;
    private String server_id;//服务器号码
    @NeedField(isNeed = 2)
    private String uid;//渠道用户id
    @NeedField(isNeed = 2)
    private String appkey;
    private String age;

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}

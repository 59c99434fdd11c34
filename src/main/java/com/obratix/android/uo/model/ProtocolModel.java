/*
 * A plain holder for protocol settings filled through setters. In this code only privacyUrl and
 * uoPushSetting can be read back; every int field stays 0 until it is set.
 */
package com.obratix.android.uo.model;

/**
 * 隐私协议配置
 */
public class ProtocolModel {
    private String privacyUrl;
    private int protocolVersion;
    private int privacySwitch;
    private int userAgreementSwitch;
    private int privacyPopSwitch;
    private int userPopSwitch;
    private int reminderPopSwitch;
    private int uoPushSetting;
    private int code;

    /**
     * Null until set. BSGameProtocolH5Activity treats a null or empty value as nothing to show and
     * closes itself.
     */
    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setPrivacySwitch(int privacySwitch) {
        this.privacySwitch = privacySwitch;
    }

    public void setUserAgreementSwitch(int userAgreementSwitch) {
        this.userAgreementSwitch = userAgreementSwitch;
    }

    public void setPrivacyPopSwitch(int privacyPopSwitch) {
        this.privacyPopSwitch = privacyPopSwitch;
    }

    public void setUserPopSwitch(int userPopSwitch) {
        this.userPopSwitch = userPopSwitch;
    }

    public void setReminderPopSwitch(int reminderPopSwitch) {
        this.reminderPopSwitch = reminderPopSwitch;
    }

    public int getUoPushSetting() {
        return uoPushSetting;
    }

    public void setUoPushSetting(int uoPushSetting) {
        this.uoPushSetting = uoPushSetting;
    }

    public void setCode(int code) {
        this.code = code;
    }
}

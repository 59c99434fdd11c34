/*
 * Mutable description of a share panel. It holds an ordered list of platform strings, an icon
 * address and a display title for each platform, plus the panel heading and cancel texts. The list
 * and the paired fields are independent, so a listed platform whose fields were never set reads
 * back as null. Nothing here supplies defaults or checks consistency.
 */
package com.base.socializelib.share;

import java.util.List;

/**
 * 分享面板：要显示的平台（mPlatform），各平台的图标地址（*Bt）和名称（*Title），面板标题和取消按钮文字
 */
public class SharePanel {
    /**
     * Platform strings to show, as in SharePlatform; the setter stores the caller's list
     * reference, so later changes the caller makes to that list are visible here.
     */
    private List<String> mPlatform;
    private String wxBt;
    private String wxTitle;
    private String wxcBt;
    private String wxcTitle;
    private String qqBt;
    private String qqTitle;
    private String qqZoneBt;
    private String qqZoneTitle;
    private String sinaBt;
    private String sinaTitle;
    private String taptapBt;
    private String taptapTitle;
    private String dtBt;
    private String dtTitle;
    /**
     * Panel heading text; like every field here it stays null until set.
     */
    private String pageTitle;
    private String pageCancleTitle;

    /**
     * Returns the stored list itself rather than a copy, so callers can change the panel's
     * platforms through it.
     */
    public List<String> getmPlatform() {
        return mPlatform;
    }

    public void setmPlatform(List<String> mPlatform) {
        this.mPlatform = mPlatform;
    }

    public String getWxBt() {
        return wxBt;
    }

    public void setWxBt(String wxBt) {
        this.wxBt = wxBt;
    }

    public String getWxTitle() {
        return wxTitle;
    }

    public void setWxTitle(String wxTitle) {
        this.wxTitle = wxTitle;
    }

    public String getWxcBt() {
        return wxcBt;
    }

    public void setWxcBt(String wxcBt) {
        this.wxcBt = wxcBt;
    }

    public String getWxcTitle() {
        return wxcTitle;
    }

    public void setWxcTitle(String wxcTitle) {
        this.wxcTitle = wxcTitle;
    }

    public String getQqBt() {
        return qqBt;
    }

    public void setQqBt(String qqBt) {
        this.qqBt = qqBt;
    }

    public String getQqTitle() {
        return qqTitle;
    }

    public void setQqTitle(String qqTitle) {
        this.qqTitle = qqTitle;
    }

    public String getQqZoneBt() {
        return qqZoneBt;
    }

    public void setQqZoneBt(String qqZoneBt) {
        this.qqZoneBt = qqZoneBt;
    }

    public String getQqZoneTitle() {
        return qqZoneTitle;
    }

    public void setQqZoneTitle(String qqZoneTitle) {
        this.qqZoneTitle = qqZoneTitle;
    }

    public String getSinaBt() {
        return sinaBt;
    }

    public void setSinaBt(String sinaBt) {
        this.sinaBt = sinaBt;
    }

    public String getSinaTitle() {
        return sinaTitle;
    }

    public void setSinaTitle(String sinaTitle) {
        this.sinaTitle = sinaTitle;
    }

    public String getTaptapBt() {
        return taptapBt;
    }

    public void setTaptapBt(String taptapBt) {
        this.taptapBt = taptapBt;
    }

    public String getTaptapTitle() {
        return taptapTitle;
    }

    public void setTaptapTitle(String taptapTitle) {
        this.taptapTitle = taptapTitle;
    }

    public String getDtBt() {
        return dtBt;
    }

    public void setDtBt(String dtBt) {
        this.dtBt = dtBt;
    }

    public String getDtTitle() {
        return dtTitle;
    }

    public void setDtTitle(String dtTitle) {
        this.dtTitle = dtTitle;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageCancleTitle() {
        return pageCancleTitle;
    }

    public void setPageCancleTitle(String pageCancleTitle) {
        this.pageCancleTitle = pageCancleTitle;
    }
}

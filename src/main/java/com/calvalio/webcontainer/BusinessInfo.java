/*
 * Each getter returns an empty JSON object unless overridden, and WebContainerActivity passes the
 * text to the page unchanged.
 */
package com.calvalio.webcontainer;

/**
 * 容器页面读取的业务信息（JSON 文本），页面经桥的 getUserInfo / getGameInfo / getDeviceInfo 取得
 */
public class BusinessInfo {

    public String getUserInfo() {
        return "{}";
    }

    public String getGameInfo() {
        return "{}";
    }

    public String getDeviceInfo() {
        return "{}";
    }
}

/*
 * Supplies, from the host app, everything MPLauncher needs: base URLs and a path for the config
 * request, the ids and key that go into its signed query, and the target mini program's id, path
 * and type for the WeChat launch request.
 */
package com.base.minilauncher;

import java.util.ArrayList;

/**
 * 小程序启动所需参数，由接入方提供
 */
public interface MPConfigDelegate {
    /**
     * 配置请求地址，按顺序尝试，前一个失败再用下一个
     */
    ArrayList<String> getConfigRequestUrl();

    /**
     * Appended to each base URL with no separator added, so any slash must already be in one of
     * the two strings.
     */
    String getConfigRequestPath();

    String getGameId();

    String getCpId();

    String getChannelId();

    /**
     * 小程序原始 id（WXLaunchMiniProgram.Req.userName）
     */
    String getMiniProgramAppId();

    String getMiniProgramPath();

    /**
     * 用于请求签名
     */
    String getAppKey();

    /**
     * 0 正式版，1 开发版，2 体验版
     */
    int getMiniProgramType();

    String getSdkVersion();
}

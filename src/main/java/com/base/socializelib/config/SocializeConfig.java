/*
 * Mutable settings passed to the share and login handlers. ShareTransitHandler reads the WeChat
 * app id from it and accepts a null config, while WxLoginHandler dereferences it directly.
 */
package com.base.socializelib.config;

import com.base.socializelib.download.IImageDownloader;

public class SocializeConfig {
    /**
     * 微信开放平台 appId，用于微信分享和登录
     */
    private String wxAppId;
    /**
     * 分享面板图标下载器
     */
    private IImageDownloader imageDownloader;

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public IImageDownloader getImageDownloader() {
        return imageDownloader;
    }

    public void setImageDownloader(IImageDownloader imageDownloader) {
        this.imageDownloader = imageDownloader;
    }
}

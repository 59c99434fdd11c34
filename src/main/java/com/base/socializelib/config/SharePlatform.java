/*
 * Immutable wrapper around one platform string fixed at construction; nothing checks that it is
 * one of the listed values.
 */
package com.base.socializelib.config;

/**
 * 分享平台："WEIXIN"、"WEIXIN_CIRCL"、"QQ"、"QZONE"、"SINA"、"TAPTAP"、"DYNAMIC"
 */
public class SharePlatform {
    private final String platform;

    public SharePlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }
}

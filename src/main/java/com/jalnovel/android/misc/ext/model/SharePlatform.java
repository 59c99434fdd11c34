package com.jalnovel.android.misc.ext.model;

/**
 * 分享平台
 */
public enum SharePlatform {
    /**
     * TapTap
     */
    TAPTAP,
    /**
     * facebook
     */
    FB,
    /**
     * Twitter
     */
    TW,
    /**
     * QQ
     */
    QQ,
    /**
     * Qzone
     */
    QZONE,
    /**
     * 微信
     */
    WX,
    /**
     * 微信朋友圈
     */
    WX_CIRCLE,
    /**
     * 微博
     */
    WB,
    /**
     * 其他
     */
    DYNAMIC
}

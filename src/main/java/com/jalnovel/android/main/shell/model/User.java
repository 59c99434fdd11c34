/*
 * Logged-in user record with public mutable fields; the constructor sets only uid, userName,
 * channelId and accessToken.
 */
package com.jalnovel.android.main.shell.model;

/**
 * 登录用户信息
 */
public class User {
    public String uid;
    public String userName;
    public String channelId;
    public String accessToken;
    public String channelUid;
    public String channelToken;
    /**
     * Fields the constructor leaves out stay null for Strings and 0 for ints until someone assigns
     * them directly.
     */
    public String avatar;
    public String channelLoginType;
    public String loginQRCodePlatform;
    public int authState;
    public int annualRing;

    public User(String uid, String userName, String channelId, String accessToken) {
        this.uid = uid;
        this.userName = userName;
        this.channelId = channelId;
        this.accessToken = accessToken;
    }
}

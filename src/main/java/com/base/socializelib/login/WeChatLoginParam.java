/*
 * Immutable login parameters tagged "WEIXIN" that carry only an app id.
 */
package com.base.socializelib.login;

public class WeChatLoginParam extends BaseLoginParam {
    private final String appId;

    public WeChatLoginParam(String appId) {
        super("WEIXIN");
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}

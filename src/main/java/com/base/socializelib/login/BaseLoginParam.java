/*
 * Immutable base that holds only the type tag; each subclass constructor fixes that tag.
 */
package com.base.socializelib.login;

/**
 * 登录参数，type 为 "BILI"、"QQ"、"WEIXIN" 或 "apple"
 */
public class BaseLoginParam {
    private final String type;

    public BaseLoginParam(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

/*
 * Immutable login parameters whose type is always "apple", set by the constructor rather than the
 * caller. They carry a client id and a redirect URI exactly as given.
 */
package com.base.socializelib.login;

/**
 * Apple 登录参数
 */
public class AppLoginParam extends BaseLoginParam {
    private final String client_id;
    private final String redirect_uri;

    public AppLoginParam(String client_id, String redirect_uri) {
        super("apple");
        this.client_id = client_id;
        this.redirect_uri = redirect_uri;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getRedirect_uri() {
        return redirect_uri;
    }
}

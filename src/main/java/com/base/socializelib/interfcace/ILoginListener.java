/*
 * Login outcome callback: an authorization code on success, or a platform and message on failure.
 */
package com.base.socializelib.interfcace;

public interface ILoginListener {
    /**
     * @param code 微信授权 code
     */
    void onWeChatLoginSuccess(String code);

    void onFailure(String platform, String msg);
}

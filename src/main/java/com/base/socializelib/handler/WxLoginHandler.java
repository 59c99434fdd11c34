/*
 * Starts WeChat authorization through the OpenSDK, using an API object created once per handler
 * from the app id and released with release(). login registers the app and sends a SendAuth
 * request. Results, including an immediate launch failure, are delivered only as a broadcast
 * restricted to this app's package.
 */
package com.base.socializelib.handler;

import android.app.Activity;
import android.content.Intent;

import com.base.socializelib.config.SocializeConfig;
import com.base.socializelib.interfcace.ILoginListener;
import com.base.socializelib.ui.wx.WxLoginAssistActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：发起 SendAuth 授权，结果由 BaseWXLoginEntryActivity 以广播
 * WxLoginAssistActivity.ACTION_RESULT 发回
 */
public class WxLoginHandler {
    private final Activity mActivity;
    private final String mAppId;
    private final IWXAPI mApi;

    public WxLoginHandler(Activity activity, SocializeConfig config) {
        // Dereferences config directly, so a null config throws here.
        this(activity, config.getWxAppId());
    }

    public WxLoginHandler(Activity activity, String appId) {
        mActivity = activity;
        mAppId = appId;
        mApi = WXAPIFactory.createWXAPI(activity, appId);
    }

    public boolean isSupportWeCha() {
        return mApi.isWXAppInstalled();
    }

    /**
     * 微信拉起失败时直接广播失败结果（202）
     */
    public void login(String platform, ILoginListener listener) {
        mApi.registerApp(mAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the platform string followed by the current millisecond time; the entry
        // activity does not check it when the result arrives.
        req.state = platform + System.currentTimeMillis();
        if (!mApi.sendReq(req)) {
            // Uses the same action, extras and code 202 as the entry activity's failure broadcast,
            // so a receiver sees this failure the same way as one reported by WeChat.
            mActivity.sendBroadcast(new Intent(WxLoginAssistActivity.ACTION_RESULT)
                    .setPackage(mActivity.getPackageName())
                    .putExtra(WxLoginAssistActivity.BUNDLE_STATUS_CODE, 202)
                    .putExtra(WxLoginAssistActivity.BUNDLE_STATUS_MSG, "WeChat sendReq failed"));
        }
    }

    public void release() {
        mApi.detach();
    }
}

/*
 * Receives WeChat OpenSDK callbacks by passing each launch or new intent to the API's
 * handleIntent, which calls back onReq or onResp. The activity finishes on every path.
 * Authorization results become a broadcast restricted to this app's package, and share results go
 * to ShareTransitHandler.onWxResp. The app id is read from a static field when the activity is
 * created.
 */
package com.base.socializelib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.base.socializelib.handler.ShareTransitHandler;
import com.base.socializelib.ui.wx.WxLoginAssistActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页的基类，接入方的 &lt;包名&gt;.wxapi.WXEntryActivity 继承它。
 * 登录结果以广播 WxLoginAssistActivity.ACTION_RESULT 发出（status_code 200 成功并带授权 code，201 取消，202 失败），
 * 分享结果交给 ShareTransitHandler。
 */
public class BaseWXLoginEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static so an id set by ShareTransitHandler before sending is still present when WeChat
     * starts a new instance; it is lost if the process restarts.
     */
    private static String mAppId;
    private IWXAPI api;

    public static void setmAppId(String appId) {
        mAppId = appId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, mAppId);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() consistent with the intent now being handled.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        try {
            // False means the intent was not an OpenSDK callback, so there is nothing to wait for.
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            int status;
            String msg;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                status = 200;
                // On success the message extra carries the authorization code instead of error
                // text.
                msg = ((SendAuth.Resp) resp).code;
            } else {
                status = resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? 201 : 202;
                msg = resp.errStr;
            }
            sendBroadcast(new Intent(WxLoginAssistActivity.ACTION_RESULT)
                    .setPackage(getPackageName())
                    .putExtra(WxLoginAssistActivity.BUNDLE_STATUS_CODE, status)
                    .putExtra(WxLoginAssistActivity.BUNDLE_STATUS_MSG, msg));
        } else if (resp instanceof SendMessageToWX.Resp) {
            ShareTransitHandler.onWxResp(resp);
        }
        finish();
    }
}

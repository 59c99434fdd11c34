/*
 * Dispatches one share request by the platform string fixed at construction. WeChat targets build
 * an OpenSDK message and hand it to the WeChat app. The outcome arrives later through the entry
 * activity, which calls the static onWxResp, so the pending listener and platform are kept in
 * static fields shared by both paths. Other supported platforms go through shareToApp, which sends
 * a plain-text intent to one package and reports back synchronously.
 */
package com.base.socializelib.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.base.socializelib.config.SocializeConfig;
import com.base.socializelib.interfcace.ShareLisener;
import com.base.socializelib.share.shareparam.BaseShareParam;
import com.base.socializelib.ui.BaseWXLoginEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享中转：微信好友/朋友圈走微信 OpenSDK（结果由 BaseWXLoginEntryActivity 转回 onWxResp），
 * QQ、QQ 空间、微博把内容发给对应 App（ACTION_SEND）。
 */
public class ShareTransitHandler implements IShareHandler {
    /**
     * Codes passed to ShareLisener; the entry activity uses the same three values as login status
     * codes.
     */
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_CANCEL = 201;
    public static final int CODE_FAILED = 202;

    /**
     * 等待微信分享结果的监听与平台
     */
    private static ShareLisener sWxListener;
    /**
     * Platform echoed back with the WeChat result; it is not cleared after delivery and keeps its
     * value until the next WeChat share.
     */
    private static String sWxPlatform;

    private final Activity mActivity;
    private final SocializeConfig mConfig;
    private final String mPlatform;

    public ShareTransitHandler(Activity activity, SocializeConfig config, String platform) {
        mActivity = activity;
        mConfig = config;
        mPlatform = platform;
    }

    @Override
    public void share(IShareHandler handler, BaseShareParam shareParam, ShareLisener lisener) throws Exception {
        switch (mPlatform) {
            case "WEIXIN":
            case "WEIXIN_CIRCL":
                shareToWeChat(shareParam, lisener);
                break;
            case "QQ":
                shareToApp(mActivity, "com.tencent.mobileqq", mPlatform, shareParam, lisener);
                break;
            case "QZONE":
                shareToApp(mActivity, "com.qzone", mPlatform, shareParam, lisener);
                break;
            case "SINA":
                shareToApp(mActivity, "com.sina.weibo", mPlatform, shareParam, lisener);
                break;
            default:
                // Any platform without a case here, such as "TAPTAP" or "DYNAMIC", fails
                // immediately.
                lisener.onFailure(mPlatform, CODE_FAILED);
        }
    }

    private void shareToWeChat(BaseShareParam shareParam, ShareLisener lisener) {
        String appId = mConfig == null ? null : mConfig.getWxAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, appId);
        api.registerApp(appId);
        WXMediaMessage message;
        // A non-empty target URL makes this a webpage share, otherwise the content becomes the
        // text body; the content also fills the description in both cases.
        if (!TextUtils.isEmpty(shareParam.getTargetUrl())) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareParam.getTargetUrl();
            message = new WXMediaMessage(webpage);
        } else {
            WXTextObject text = new WXTextObject();
            text.text = shareParam.getContent();
            message = new WXMediaMessage(text);
        }
        message.title = shareParam.getTitle();
        message.description = shareParam.getContent();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "share" followed by the current millisecond time; onWxResp never
        // matches on it.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // Only the exact string "WEIXIN" selects a chat session; "WEIXIN_CIRCL" falls through to
        // the timeline scene.
        req.scene = "WEIXIN".equals(mPlatform) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        BaseWXLoginEntryActivity.setmAppId(appId);
        // The listener must be stored before sendReq because the response can reach it only
        // through these static fields; only one WeChat share is tracked, and a new call replaces
        // any listener still waiting.
        sWxListener = lisener;
        sWxPlatform = mPlatform;
        // False means WeChat was not launched, so the pending listener is cleared and the failure
        // is reported synchronously.
        if (!api.sendReq(req)) {
            sWxListener = null;
            lisener.onFailure(mPlatform, CODE_FAILED);
        }
    }

    /**
     * 微信回调的分享结果
     */
    public static void onWxResp(BaseResp resp) {
        // Reading and clearing the listener first gives each stored listener at most one result
        // and drops duplicate or unsolicited responses.
        ShareLisener listener = sWxListener;
        sWxListener = null;
        if (listener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listener.onSuccess(sWxPlatform, CODE_SUCCESS);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel(sWxPlatform, CODE_CANCEL);
        } else {
            listener.onFailure(sWxPlatform, CODE_FAILED);
        }
    }

    /**
     * 把标题、内容和链接作为文字发给指定 App；App 未安装时回调失败
     */
    public static void shareToApp(Activity activity, String packageName, String platform, BaseShareParam shareParam, ShareLisener lisener) {
        // Joins the non-empty parts among title, content and URL with newlines; title "A", empty
        // content and URL "u" give "A\nu".
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{shareParam.getTitle(), shareParam.getContent(), shareParam.getTargetUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(packageName)
                .putExtra(Intent.EXTRA_SUBJECT, shareParam.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(intent);
            lisener.onSuccess(platform, CODE_SUCCESS);
        } catch (ActivityNotFoundException e) {
            lisener.onFailure(platform, CODE_FAILED);
        }
    }
}

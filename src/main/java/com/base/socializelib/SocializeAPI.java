/*
 * Single entry point for social sharing and login. init stores a SocializeConfig once in static
 * state. One share overload turns a SharePanel into ShareItem entries and opens the ShareWindow
 * activity. The other sends one named platform straight to DynamicHandler, TapTapShareHandler or
 * ShareTransitHandler. login opens an assist activity chosen by the login type. All three validate
 * their inputs first and return silently when validation fails, so the listener then gets no
 * callback.
 */
package com.base.socializelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.base.socializelib.Bean.ShareItem;
import com.base.socializelib.config.SharePlatform;
import com.base.socializelib.config.SocializeConfig;
import com.base.socializelib.handler.ShareTransitHandler;
import com.base.socializelib.handler.WxLoginHandler;
import com.base.socializelib.handler.dynamic.DynamicHandler;
import com.base.socializelib.handler.taptap.TapTapShareHandler;
import com.base.socializelib.interfcace.ILoginListener;
import com.base.socializelib.interfcace.ISocialize;
import com.base.socializelib.interfcace.ShareLisener;
import com.base.socializelib.login.AppLoginParam;
import com.base.socializelib.login.BaseLoginParam;
import com.base.socializelib.login.BiliLoginParam;
import com.base.socializelib.login.QQLoginParam;
import com.base.socializelib.login.WeChatLoginParam;
import com.base.socializelib.share.SharePanel;
import com.base.socializelib.share.shareparam.BaseShareParam;
import com.base.socializelib.ui.BiliLoginAssistActivity;
import com.base.socializelib.ui.apple.AppleLoginWebActivity;
import com.base.socializelib.ui.page.ShareWindow;
import com.base.socializelib.ui.qq.QQLoginAssistActivity;
import com.base.socializelib.ui.wx.WxLoginAssistActivity;

import java.util.ArrayList;
import java.util.List;

public class SocializeAPI implements ISocialize {

    private static SocializeAPI socializeAPI;
    /**
     * Static and public, and set only by init; before init, handlers and ShareWindow receive null.
     */
    public static SocializeConfig msocializeconfig;
    /**
     * Rebuilt by setSharePlatform on each panel share and then handed to ShareWindow.
     */
    private List<ShareItem> shareItemList;
    private static boolean isInit = false;
    /**
     * Set to the activity of the latest share call that passed validation, not by init. It stays
     * null until then, and afterwards the static field keeps a reference to that activity.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    /**
     * Only the first call takes effect, so later calls with a different config are ignored. The
     * context argument is not stored.
     */
    public static void init(Context context, SocializeConfig config) {
        if (isInit) return;
        isInit = true;
        msocializeconfig = config;
    }

    /**
     * Creates the instance when none exists yet; otherwise it returns the stored one.
     */
    public static SocializeAPI getInstance() {
        if (socializeAPI == null) {
            synchronized (SocializeAPI.class) {
                socializeAPI = new SocializeAPI();
            }
        }
        return socializeAPI;
    }

    /**
     * Order matters: validate, record the activity, build shareItemList, then hand everything to
     * ShareWindow through setShareWindow. The Intent that starts the window carries no extras.
     */
    private void showShareWindow(Activity activity, SharePanel panel, BaseShareParam shareParam, ShareLisener lisener) {

        if (!checkParam(activity, panel, shareParam, lisener)) {
            return;
        }
        mContext = activity;
        setSharePlatform(panel);

        ShareWindow.setShareWindow(msocializeconfig, shareItemList, panel, shareParam, lisener);
        activity.startActivity(new Intent(activity, ShareWindow.class));
    }

    /**
     * A null panel keeps the previous shareItemList. Otherwise the list is rebuilt, and an empty
     * or null platform list gives an empty list.
     */
    private void setSharePlatform(SharePanel panel) {

        if (panel == null) {
            return;
        }
        shareItemList = new ArrayList<>();
        if (panel.getmPlatform() == null || panel.getmPlatform().isEmpty()) {
            return;
        }
        for (int i = 0; i < panel.getmPlatform().size(); i++) {
            // Names are matched exactly and case-sensitively, and unknown names are skipped.
            // Repeated names give repeated items in list order, so ["QQ","SINA","QQ"] gives QQ,
            // SINA, QQ. A null entry throws NullPointerException from the string switch.
            switch (panel.getmPlatform().get(i)) {
                case "WEIXIN":
                    ShareItem wxItem = new ShareItem();
                    wxItem.setBitmap(panel.getWxBt());
                    wxItem.setTextContent(panel.getWxTitle());
                    wxItem.setType("WEIXIN");
                    shareItemList.add(wxItem);
                    break;
                case "WEIXIN_CIRCL":
                    ShareItem wxcItem = new ShareItem();
                    wxcItem.setBitmap(panel.getWxcBt());
                    wxcItem.setTextContent(panel.getWxcTitle());
                    wxcItem.setType("WEIXIN_CIRCL");
                    shareItemList.add(wxcItem);
                    break;
                case "QQ":
                    ShareItem qqItem = new ShareItem();
                    qqItem.setBitmap(panel.getQqBt());
                    qqItem.setTextContent(panel.getQqTitle());
                    qqItem.setType("QQ");
                    shareItemList.add(qqItem);
                    break;
                case "QZONE":
                    ShareItem qqZoneItem = new ShareItem();
                    qqZoneItem.setBitmap(panel.getQqZoneBt());
                    qqZoneItem.setTextContent(panel.getQqZoneTitle());
                    qqZoneItem.setType("QZONE");
                    shareItemList.add(qqZoneItem);
                    break;
                case "SINA":
                    ShareItem sinaItem = new ShareItem();
                    sinaItem.setBitmap(panel.getSinaBt());
                    sinaItem.setTextContent(panel.getSinaTitle());
                    sinaItem.setType("SINA");
                    shareItemList.add(sinaItem);
                    break;
                case "TAPTAP":
                    ShareItem taptapItem = new ShareItem();
                    taptapItem.setBitmap(panel.getTaptapBt());
                    taptapItem.setTextContent(panel.getTaptapTitle());
                    taptapItem.setType("TAPTAP");
                    shareItemList.add(taptapItem);
                    break;
                case "DYNAMIC":
                    ShareItem dtItem = new ShareItem();
                    dtItem.setBitmap(panel.getDtBt());
                    dtItem.setTextContent(panel.getDtTitle());
                    dtItem.setType("DYNAMIC");
                    shareItemList.add(dtItem);
                    break;
            }
        }
    }

    /**
     * 融合分享，弹出分享面板
     *
     * @param panel 分享面板显示信息
     * @param shareParam 分享内容信息
     * @param lisener    分享回调监听
     */
    @Override
    public void share(Activity activity, SharePanel panel, BaseShareParam shareParam, ShareLisener lisener) {
        showShareWindow(activity, panel, shareParam, lisener);
    }

    /**
     * platform must be non-null because it is read before any check. The panel must still
     * pass validation, even though only the platform name chooses the handler.
     */
    @Override
    public void share(Activity activity, SharePanel panel, SharePlatform platform, BaseShareParam shareParam, ShareLisener lisener) {

        if (!checkParam(activity, panel, platform.getPlatform(), shareParam, lisener)) {
            return;
        }
        mContext = activity;
        // DYNAMIC and TAPTAP bypass ShareTransitHandler and its try/catch, so exceptions from
        // those handlers reach the caller.
        if (platform.getPlatform().equals("DYNAMIC")) {
            // getContext() here returns the activity just stored above, which is why the cast to
            // Activity holds.
            new DynamicHandler((Activity) getContext(), msocializeconfig).shareDynamic(activity, shareParam, lisener);
            return;
        }
        if (platform.getPlatform().equals("TAPTAP")) {
            new TapTapShareHandler((Activity) getContext(), msocializeconfig).share(shareParam, lisener);
            return;
        }

        // Every other platform name, including names not listed in setSharePlatform, is passed to
        // ShareTransitHandler as given.
        ShareTransitHandler shareTransitHandler = new ShareTransitHandler((Activity) getContext(), msocializeconfig, platform.getPlatform());
        // An exception thrown while sharing is reported to the listener as a failure.
        try {
            if (shareParam != null) {
                shareTransitHandler.share(shareTransitHandler, shareParam, lisener);
            }
        } catch (Exception e) {
            lisener.onFailure(platform.getPlatform(), ShareTransitHandler.CODE_FAILED);
        }
    }

    /**
     * Same checks as the four-argument overload plus a non-empty platform name. A panel whose
     * platform list is null passes, and only an empty non-null list fails: a list of [] returns
     * false.
     */
    private boolean checkParam(Context context, SharePanel panel, String sharePlatform, BaseShareParam shareParam, ShareLisener lisener) {

        if (context == null) {
            return false;
        }
        if (shareParam == null) {
            return false;
        }
        if (panel == null) {
            return false;
        }

        if (TextUtils.isEmpty(sharePlatform)) {
            return false;
        }
        if (panel.getmPlatform() != null) {
            if (panel.getmPlatform().isEmpty()) {
                return false;
            }
        }
        return lisener != null;
    }

    /**
     * A null platform list passes here. setSharePlatform then builds an empty item list, so the
     * window opens with no items.
     */
    private boolean checkParam(Context context, SharePanel panel, BaseShareParam shareParam, ShareLisener lisener) {

        if (context == null) {
            return false;
        }
        if (shareParam == null) {
            return false;
        }
        if (panel == null) {
            return false;
        }
        if (panel.getmPlatform() != null) {
            if (panel.getmPlatform().isEmpty()) {
                return false;
            }
        }
        return lisener != null;
    }

    @Override
    public void login(Activity activity, BaseLoginParam loginParam, ILoginListener listener) {
        if (!checkLoginParam(activity, loginParam, listener)) {
            return;
        }
        // Type strings are exact and case-sensitive, with "apple" in lower case. Any other type
        // does nothing and calls no listener. The param object must be the subclass matching its
        // type, or the cast throws ClassCastException.
        switch (loginParam.getType()) {
            case "BILI":
                BiliLoginParam biliLoginParam = (BiliLoginParam) loginParam;
                BiliLoginAssistActivity.start(activity, biliLoginParam.getSuBid(), biliLoginParam.getAppKey(), listener);
                break;
            case "QQ":
                QQLoginParam qqLoginParam = (QQLoginParam) loginParam;
                QQLoginAssistActivity.start(activity, qqLoginParam.getAppId(), listener);
                break;
            case "WEIXIN":
                WeChatLoginParam weChatLoginParam = (WeChatLoginParam) loginParam;
                WxLoginAssistActivity.start(activity, weChatLoginParam.getAppId(), listener);
                break;
            case "apple":
                AppLoginParam appLoginParam = (AppLoginParam) loginParam;
                AppleLoginWebActivity.start(activity, appLoginParam.getClient_id(), appLoginParam.getRedirect_uri(), listener);
                break;
        }
    }

    @Override
    public boolean isSupportWeCha(Activity activity) {
        // Before init, returns false without building a handler.
        if (msocializeconfig == null) {
            return false;
        }
        return new WxLoginHandler(activity, msocializeconfig).isSupportWeCha();
    }

    /**
     * Only requires a non-empty type; whether the type is a known one is left to the switch in
     * login.
     */
    private boolean checkLoginParam(Context context, BaseLoginParam loginParam, ILoginListener listener) {
        if (context == null) {
            return false;
        }

        if (loginParam == null) {
            return false;
        }
        if (TextUtils.isEmpty(loginParam.getType())) {
            return false;
        }
        return listener != null;
    }
}

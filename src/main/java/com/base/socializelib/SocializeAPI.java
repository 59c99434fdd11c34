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
    public static SocializeConfig msocializeconfig;
    private List<ShareItem> shareItemList;
    /**
     * Static, so init takes effect once for the class's lifetime. Later calls are ignored, even
     * ones that pass a different config.
     */
    private static boolean isInit = false;
    /**
     * Shared static activity, set by each share call and read through getContext() by the share
     * handlers. init leaves it unchanged.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    public static void init(Context mContext, SocializeConfig config) {
        if (isInit) return;
        isInit = true;
        msocializeconfig = config;
    }

    public static SocializeAPI getInstance() {
        if (socializeAPI == null) {
            synchronized (SocializeAPI.class) {
                socializeAPI = new SocializeAPI();
            }
        }
        return socializeAPI;
    }

    /**
     * Invalid arguments return without a listener callback. The Intent carries no extras, so panel
     * and share data reach ShareWindow only through setShareWindow, which must run before
     * startActivity.
     */
    private void showShareWindow(Activity mContext, SharePanel mPanelInfo, BaseShareParam mShareInfo, ShareLisener lisener) {

        if (!checkParam(mContext, mPanelInfo, mShareInfo, lisener)) {
            return;
        }
        this.mContext = mContext;
        setSharePlatform(mPanelInfo);

        ShareWindow.setShareWindow(msocializeconfig, shareItemList, mPanelInfo, mShareInfo, lisener);
        mContext.startActivity(new Intent(mContext, ShareWindow.class));
    }

    /**
     * A null panel keeps the previous shareItemList. Otherwise the list is rebuilt, and an empty
     * or null platform list gives an empty list.
     */
    private void setSharePlatform(SharePanel mPanelInfo) {

        if (mPanelInfo == null) {
            return;
        }
        shareItemList = new ArrayList<>();
        if (mPanelInfo.getmPlatform() == null || mPanelInfo.getmPlatform().isEmpty()) {
            return;
        }
        for (int i = 0; i < mPanelInfo.getmPlatform().size(); i++) {
            // Entries must be Strings, or the cast throws ClassCastException. A null entry throws
            // NullPointerException in the switch. Matching is exact and case-sensitive. Unknown
            // names are skipped, duplicates add duplicate items, and item order follows the
            // platform list.
            switch ((String) mPanelInfo.getmPlatform().get(i)) {
                case "WEIXIN":
                    ShareItem wxItem = new ShareItem();
                    wxItem.setBitmap(mPanelInfo.getWxBt());
                    wxItem.setTextContent(mPanelInfo.getWxTitle());
                    wxItem.setType("WEIXIN");
                    shareItemList.add(wxItem);
                    break;
                case "WEIXIN_CIRCL":
                    ShareItem wxcItem = new ShareItem();
                    wxcItem.setBitmap(mPanelInfo.getWxcBt());
                    wxcItem.setTextContent(mPanelInfo.getWxcTitle());
                    wxcItem.setType("WEIXIN_CIRCL");
                    shareItemList.add(wxcItem);
                    break;
                case "QQ":
                    ShareItem qqItem = new ShareItem();
                    qqItem.setBitmap(mPanelInfo.getQqBt());
                    qqItem.setTextContent(mPanelInfo.getQqTitle());
                    qqItem.setType("QQ");
                    shareItemList.add(qqItem);
                    break;
                case "QZONE":
                    ShareItem qqZoneItem = new ShareItem();
                    qqZoneItem.setBitmap(mPanelInfo.getQqZoneBt());
                    qqZoneItem.setTextContent(mPanelInfo.getQqZoneTitle());
                    qqZoneItem.setType("QZONE");
                    shareItemList.add(qqZoneItem);
                    break;
                case "SINA":
                    ShareItem sinaItem = new ShareItem();
                    sinaItem.setBitmap(mPanelInfo.getSinaBt());
                    sinaItem.setTextContent(mPanelInfo.getSinaTitle());
                    sinaItem.setType("SINA");
                    shareItemList.add(sinaItem);
                    break;
                case "TAPTAP":
                    ShareItem taptapItem = new ShareItem();
                    taptapItem.setBitmap(mPanelInfo.getTaptapBt());
                    taptapItem.setTextContent(mPanelInfo.getTaptapTitle());
                    taptapItem.setType("TAPTAP");
                    shareItemList.add(taptapItem);
                    break;
                case "DYNAMIC":
                    ShareItem dtItem = new ShareItem();
                    dtItem.setBitmap(mPanelInfo.getDtBt());
                    dtItem.setTextContent(mPanelInfo.getDtTitle());
                    dtItem.setType("DYNAMIC");
                    shareItemList.add(dtItem);
                    break;
            }
        }
    }

    /**
     * 融合分享，弹出分享面板
     *
     * @param mPanelInfo 分享面板显示信息
     * @param mShareInfo 分享内容信息
     * @param lisener    分享回调监听
     */
    @Override
    public void share(Activity mContext, SharePanel mPanelInfo, BaseShareParam mShareInfo, ShareLisener lisener) {
        showShareWindow(mContext, mPanelInfo, mShareInfo, lisener);
    }

    /**
     * mSharePlatform must be non-null because it is read before any check. The panel must still
     * pass validation, even though only the platform name chooses the handler.
     */
    @Override
    public void share(Activity mContext, SharePanel mPanelInfo, SharePlatform mSharePlatform, BaseShareParam mShareInfo, ShareLisener lisener) {

        if (!checkParam(mContext, mPanelInfo, mSharePlatform.getPlatform(), mShareInfo, lisener)) {
            return;
        }
        // Must come before the handlers below, which get the activity back through getContext().
        this.mContext = mContext;
        if (mSharePlatform.getPlatform().equals("DYNAMIC")) {
            new DynamicHandler((Activity) getContext(), msocializeconfig).shareDynamic(mContext, mShareInfo, lisener);
            return;
        }
        if (mSharePlatform.getPlatform().equals("TAPTAP")) {
            new TapTapShareHandler((Activity) getContext(), msocializeconfig).share(mShareInfo, lisener);
            return;
        }

        ShareTransitHandler shareTransitHandler = new ShareTransitHandler((Activity) getContext(), msocializeconfig, mSharePlatform.getPlatform());
        // An exception thrown while sharing is reported to the listener as a failure.
        try {
            if (mShareInfo != null) {
                shareTransitHandler.share(shareTransitHandler, mShareInfo, lisener);
            }
        } catch (Exception e) {
            lisener.onFailure(mSharePlatform.getPlatform(), ShareTransitHandler.CODE_FAILED);
        }
    }

    /**
     * A null platform list on the panel passes, but an empty one is rejected. Every rejection is
     * silent.
     */
    private boolean checkParam(Context mContext, SharePanel mPanelInfo, String sharePlatform, BaseShareParam mShareInfo, ShareLisener lisener) {

        if (mContext == null) {
            return false;
        }
        if (mShareInfo == null) {
            return false;
        }
        if (mPanelInfo == null) {
            return false;
        }

        if (TextUtils.isEmpty(sharePlatform)) {
            return false;
        }
        if (mPanelInfo.getmPlatform() != null) {
            if (mPanelInfo.getmPlatform().isEmpty()) {
                return false;
            }
        }
        return lisener != null;
    }

    private boolean checkParam(Context mContext, SharePanel mPanelInfo, BaseShareParam mShareInfo, ShareLisener lisener) {

        if (mContext == null) {
            return false;
        }
        if (mShareInfo == null) {
            return false;
        }
        if (mPanelInfo == null) {
            return false;
        }
        if (mPanelInfo.getmPlatform() != null) {
            if (mPanelInfo.getmPlatform().isEmpty()) {
                return false;
            }
        }
        return lisener != null;
    }

    /**
     * Type strings are case-sensitive ("apple" is lowercase). The param object must be the
     * subclass matching its type, or the cast throws ClassCastException. Unknown types do nothing
     * and make no callback.
     */
    @Override
    public void login(Activity activity, BaseLoginParam mLoginParam, ILoginListener lister) {
        if (!checkLoginParam(activity, mLoginParam, lister)) {
            return;
        }
        switch (mLoginParam.getType()) {
            case "BILI":
                BiliLoginParam biliLoginParam = (BiliLoginParam) mLoginParam;
                BiliLoginAssistActivity.start(activity, biliLoginParam.getSuBid(), biliLoginParam.getAppKey(), lister);
                break;
            case "QQ":
                QQLoginParam qqLoginParam = (QQLoginParam) mLoginParam;
                QQLoginAssistActivity.start(activity, qqLoginParam.getAppId(), lister);
                break;
            case "WEIXIN":
                WeChatLoginParam weChatLoginParam = (WeChatLoginParam) mLoginParam;
                WxLoginAssistActivity.start(activity, weChatLoginParam.getAppId(), lister);
                break;
            case "apple":
                AppLoginParam appLoginParam = (AppLoginParam) mLoginParam;
                AppleLoginWebActivity.start(activity, appLoginParam.getClient_id(), appLoginParam.getRedirect_uri(), lister);
                break;
        }
    }

    @Override
    public boolean isSupportWeCha(Activity activity) {
        if (msocializeconfig == null) {
            return false;
        }
        return new WxLoginHandler(activity, msocializeconfig).isSupportWeCha();
    }

    /**
     * Only the context, the type string and the listener are checked. Fields inside the param
     * subclass are passed on as they are.
     */
    private boolean checkLoginParam(Context context, BaseLoginParam mLoginParam, ILoginListener lister) {
        if (context == null) {
            return false;
        }

        if (mLoginParam == null) {
            return false;
        }
        if (TextUtils.isEmpty(mLoginParam.getType())) {
            return false;
        }
        return lister != null;
    }
}

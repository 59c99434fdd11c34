/*
 * Thin adapter that delegates to ShareTransitHandler.shareToApp with a fixed package and platform
 * "TAPTAP". Results therefore follow that method's rules: success as soon as the app launches,
 * failure if it cannot.
 */
package com.base.socializelib.handler.taptap;

import android.app.Activity;

import com.base.socializelib.config.SocializeConfig;
import com.base.socializelib.handler.ShareTransitHandler;
import com.base.socializelib.interfcace.ShareLisener;
import com.base.socializelib.share.shareparam.BaseShareParam;

/**
 * TapTap 分享：把内容发给 TapTap App
 */
public class TapTapShareHandler {
    private final Activity mActivity;

    public TapTapShareHandler(Activity activity, SocializeConfig config) {
        mActivity = activity;
    }

    public void share(BaseShareParam shareParam, ShareLisener lisener) {
        ShareTransitHandler.shareToApp(mActivity, "com.taptap", "TAPTAP", shareParam, lisener);
    }
}

/*
 * Top-level social facade with two share overloads, one taking only a panel and one that also
 * takes a fixed platform. It also offers login driven by a BaseLoginParam subtype and a check for
 * whether WeChat is supported.
 */
package com.base.socializelib.interfcace;

import android.app.Activity;

import com.base.socializelib.config.SharePlatform;
import com.base.socializelib.login.BaseLoginParam;
import com.base.socializelib.share.SharePanel;
import com.base.socializelib.share.shareparam.BaseShareParam;

public interface ISocialize {
    void share(Activity activity, SharePanel panel, BaseShareParam shareParam, ShareLisener lisener);

    void share(Activity activity, SharePanel panel, SharePlatform platform, BaseShareParam shareParam, ShareLisener lisener);

    void login(Activity activity, BaseLoginParam loginParam, ILoginListener listener);

    boolean isSupportWeCha(Activity activity);
}

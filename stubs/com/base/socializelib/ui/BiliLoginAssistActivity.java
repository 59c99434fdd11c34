/*
 * Stand-in: the maker's own account sign-in can't run here. start() answers the login plainly as failed.
 */
package com.base.socializelib.ui;

import android.app.Activity;

import com.base.socializelib.interfcace.ILoginListener;
import com.obratix.android.uo.utils.ResourceUtil;

public class BiliLoginAssistActivity {

    public static void start(Activity activity, String suBid, String appKey, ILoginListener listener) {
        listener.onFailure("BILI", activity.getString(ResourceUtil.getStringId(activity, "login_failed")));
    }
}

/*
 * Stand-in: Sign in with Apple (a web sign-in service) can't run here. start() answers the login plainly as failed.
 */
package com.base.socializelib.ui.apple;

import android.app.Activity;

import com.base.socializelib.interfcace.ILoginListener;
import com.obratix.android.uo.utils.ResourceUtil;

public class AppleLoginWebActivity {

    public static void start(Activity activity, String clientId, String redirectUri, ILoginListener listener) {
        listener.onFailure("apple", activity.getString(ResourceUtil.getStringId(activity, "login_failed")));
    }
}

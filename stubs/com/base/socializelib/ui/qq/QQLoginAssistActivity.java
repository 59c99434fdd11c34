/*
 * Stand-in: QQ sign-in (the QQ open SDK is not served) can't run here. start() answers the login plainly as failed.
 */
package com.base.socializelib.ui.qq;

import android.app.Activity;

import com.base.socializelib.interfcace.ILoginListener;
import com.obratix.android.uo.utils.ResourceUtil;

public class QQLoginAssistActivity {

    public static void start(Activity activity, String appId, ILoginListener listener) {
        listener.onFailure("QQ", activity.getString(ResourceUtil.getStringId(activity, "login_failed")));
    }
}

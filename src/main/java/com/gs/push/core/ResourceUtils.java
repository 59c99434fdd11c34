/*
 * Reads push configuration from string resources looked up by name at runtime. It also checks that
 * the init parameters carry an Application and non-empty app id, key and secret key resources.
 */
package com.gs.push.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class ResourceUtils {

    public static final String PUSH_GSC_APPID = "push_gsc_appid";
    public static final String PUSH_GSC_APPKEY = "push_gsc_appkey";
    public static final String PUSH_GSC_SECRETKEY = "push_gsc_secretkey";
    public static final String PUSH_OPPO_CHANNELS = "push_oppo_channels";


    public static boolean checkPushParams(GSPushParams gsPushParams) {
        if (gsPushParams == null)
            return false;

        if (gsPushParams.getApplication() == null)
            return false;

        if (TextUtils.isEmpty(getResString(gsPushParams.getApplication(), PUSH_GSC_APPID)))
            return false;

        if (TextUtils.isEmpty(getResString(gsPushParams.getApplication(), PUSH_GSC_APPKEY)))
            return false;

        if (TextUtils.isEmpty(getResString(gsPushParams.getApplication(), PUSH_GSC_SECRETKEY)))
            return false;


        return true;
    }

    /**
     * Returns "" on any failure. A name with no matching resource gives id 0, which makes
     * getString throw; that exception is caught here.
     */
    public static String getResString(Application application, String key) {
        try {
            return application.getResources().getString(getStringId(application, key));

        } catch (Exception e) {

        }
        return "";
    }

    /**
     * getIdentifier returns 0 when the name is unknown, and a null context also yields 0, so both
     * cases end up as "" in getResString.
     */
    private static int getStringId(Context context, String resName) {
        if (context != null) {
            return context.getResources().getIdentifier(resName, "string", context.getPackageName());
        }
        return 0;
    }

}

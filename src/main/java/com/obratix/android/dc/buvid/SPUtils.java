/*
 * Keeps the current and previous buvid in the data_sdk_sp preferences file under two keys.
 * putBuvid moves the current value into the old slot before it writes a new one. getBuvid rebuilds
 * a PersistEnv from both keys and leaves buvid and buvid2 unset. remove works on any key in the
 * same shared file.
 */
package com.obratix.android.dc.buvid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obratix.android.dc.buvid.file.PersistEnv;

/**
 * buvid 的本地存储。与 com.android.data.sdk.utils.SPUtils 和 DeviceUtil 共用同一个文件。
 */
public class SPUtils {
    private static final String SP_NAME = "data_sdk_sp";
    private static final String KEY_CUR_BUVID = "cur_buvid";
    private static final String KEY_OLD_BUVID = "old_buvid";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void remove(Context context, String key) {
        // apply changes the in-memory preferences at once and writes the file in the background.
        sp(context).edit().remove(key).apply();
    }

    /**
     * null when no buvid is stored.
     */
    public static PersistEnv getBuvid(Context context) {
        SharedPreferences sp = sp(context);
        String cur = sp.getString(KEY_CUR_BUVID, "");
        // An empty current value counts as absent, so a stored old buvid alone is never returned.
        if (TextUtils.isEmpty(cur)) {
            return null;
        }
        PersistEnv env = new PersistEnv();
        env.curBuvid = cur;
        // A missing old value comes back as an empty string.
        env.oldBuvid = sp.getString(KEY_OLD_BUVID, "");
        return env;
    }

    /**
     * A new value becomes the current buvid and the one it replaces becomes the old one.
     */
    public static void putBuvid(Context context, String buvid) {
        SharedPreferences sp = sp(context);
        String cur = sp.getString(KEY_CUR_BUVID, "");
        // Writing the value that is already current does nothing. Example: current "a", then put
        // "b", gives old "a" and current "b"; putting "b" again changes neither.
        if (TextUtils.equals(cur, buvid)) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // On the first write there is no current value, so the old slot keeps whatever it held.
        if (!TextUtils.isEmpty(cur)) {
            editor.putString(KEY_OLD_BUVID, cur);
        }
        editor.putString(KEY_CUR_BUVID, buvid).apply();
    }
}

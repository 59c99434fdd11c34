/*
 * Returns private-mode SharedPreferences from the application context when there is one, falling
 * back to the given context. Callers asking for the same name therefore share one file.
 */
package com.bilibili.xpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的统一入口。所有实例取自应用 Context，各调用方拿到同一份文件。
 */
public final class Xpref {

    private Xpref() {
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        // The default file name is the package name plus _preferences, e.g.
        // com.example.app_preferences.
        return getSharedPreferences(context, context.getPackageName() + "_preferences");
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}

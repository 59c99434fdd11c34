/*
 * Reads and writes one string under the key config; get returns an empty string when nothing was
 * stored, and set updates memory at once while apply writes to disk in the background.
 */
package com.base.trackingdata.storage.presistent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化的配置（JSON 文本），保存在以名字命名的 SharedPreferences 文件中
 */
public class RemoteSDKConfig {

    private static final String KEY = "config";
    private final SharedPreferences preferences;

    public RemoteSDKConfig(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get() {
        return preferences.getString(KEY, "");
    }

    public void set(String value) {
        preferences.edit().putString(KEY, value).apply();
    }
}

/*
 * Thin wrapper over one private SharedPreferences file for saving and reading OAID strings.
 */
package com.base.oaid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * OAID 的本地存储
 */
public class SharedPreferencesProvider {
    private static final String SP_NAME = "base_oaid";

    private final SharedPreferences sp;

    public SharedPreferencesProvider(Context context) {
        // MODE_PRIVATE restricts the file to this app's uid.
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a later getString
        // sees the value even before the write finishes.
        sp.edit().putString(key, value).apply();
    }
}

package com.obratix.android.uo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * UO SDK 的 SharedPreferences 读写（String、Boolean、Integer、Long）
 */
public class SPUtils {
    private static final String FILE_NAME = "uo_sdk_sp";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Any type not listed, including null, Float and Double, is stored as a string, so null is
        // saved as the text "null" and 1.5f as "1.5".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply commits in memory right away and writes to disk in the background, without
        // reporting success.
        editor.apply();
    }

    /**
     * The type of defaultValue decides how the key is read, so it must match how the value was
     * stored. Storing 5 and reading with default 0L makes getLong throw ClassCastException, a
     * Float default fails at the String cast, and a null default reads a string with null as the
     * fallback.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }
}

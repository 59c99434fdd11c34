/*
 * Wraps one SharedPreferences instance with typed getters and setters. Keys can be plain strings
 * or string resource ids, which are resolved through the application context. Readers return the
 * caller's default when a key is absent. When the stored value has another type, most readers fall
 * back to parsing a stored string. Every setter writes through apply(), which updates memory at
 * once and saves to disk asynchronously.
 */
package com.bilibili.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.bilibili.xpref.Xpref;

public class SharedPreferencesHelper {
    private SharedPreferences mPreferences;
    private Context mAppContext;

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    public SharedPreferencesHelper(Context context, SharedPreferences pref) {
        mPreferences = pref;
        // Keeps only the application context, so the helper holds no Activity. That context
        // resolves the @StringRes keys.
        mAppContext = context.getApplicationContext();
    }

    public SharedPreferencesHelper(Context context, String name) {
        this(context, Xpref.getSharedPreferences(context, name));
    }

    public SharedPreferencesHelper(Context context) {
        mPreferences = Xpref.getDefaultSharedPreferences(context);
        mAppContext = context.getApplicationContext();
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public final String optString(String key, String def) {
        return mPreferences.getString(key, def);
    }

    public final String optString(@StringRes int key, String def) {
        return optString(mAppContext.getString(key), def);
    }

    public final void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * getInt throws ClassCastException when the key holds another type. The value is then read as
     * a String and parsed, so "42" gives 42. A non-numeric string, or a stored type that is not a
     * string, gives def.
     */
    public final int optInteger(String key, int def) {
        try {
            return mPreferences.getInt(key, def);
        } catch (ClassCastException e) {
            //兼容历史的String类型到int类型的转换
            try {
                String val = mPreferences.getString(key, null);
                if (!TextUtils.isEmpty(val)) {
                    try {
                        return Integer.valueOf(val);
                    } catch (NumberFormatException ignore) {
                    }
                }
            } catch (ClassCastException e1) {
                e1.printStackTrace();
            }
            return def;
        }
    }

    public final int optInteger(@StringRes int key, int def) {
        return optInteger(mAppContext.getString(key), def);
    }

    public final void setInteger(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public final boolean optBoolean(String key, boolean def) {
        try {
            return mPreferences.getBoolean(key, def);
        } catch (ClassCastException e) {
            //兼容历史的String类型到boolean类型的转换
            try {
                String val = mPreferences.getString(key, null);
                if (!TextUtils.isEmpty(val)) {
                    try {
                        // Boolean.valueOf does not throw. It returns true only for "true" in any
                        // letter case, so a stored "yes" gives false rather than def.
                        return Boolean.valueOf(val);
                    } catch (NumberFormatException ignore) {
                    }
                }
            } catch (ClassCastException e1) {
                e1.printStackTrace();
            }
            return def;
        }
    }

    public final boolean optBoolean(@StringRes int key, boolean def) {
        return optBoolean(mAppContext.getString(key), def);
    }

    public final void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public final void setBoolean(@StringRes int key, boolean value) {
        mPreferences.edit().putBoolean(mAppContext.getString(key), value).apply();
    }

    /**
     * A value stored as an Integer makes getLong throw, and getString throws as well, so the
     * result is def. optLongOrInteger reads that case correctly.
     */
    public final long optLong(String key, long def) {
        try {
            return mPreferences.getLong(key, def);
        } catch (ClassCastException ignore) {
            //兼容历史的String类型到Long类型的转换
            try {
                String val = mPreferences.getString(key, null);
                if (!TextUtils.isEmpty(val)) {
                    try {
                        return Long.parseLong(val);
                    } catch (NumberFormatException ignored) {
                    }
                }
            } catch (ClassCastException ignored) {
            }
        }
        return def;
    }

    /**
     * Tries long, then int, then string. For example, a stored Integer 5 returns 5 and a stored
     * String "123" returns 123.
     */
    public final long optLongOrInteger(String key, long def) {
        try {
            return mPreferences.getLong(key, def);
        } catch (ClassCastException ignore) {
            try {
                // This path only runs when the key exists, because getLong returns def for an
                // absent key without throwing. The int-cast default is therefore never what gets
                // returned.
                return mPreferences.getInt(key, (int) def);
            } catch (ClassCastException ignore2) {
                //兼容历史的String类型到Long类型的转换
                try {
                    String val = mPreferences.getString(key, null);
                    if (!TextUtils.isEmpty(val)) {
                        try {
                            return Long.parseLong(val);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                } catch (ClassCastException ignored) {
                }
            }
        }
        return def;
    }

    public final void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public final void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public final void remove(@StringRes int resKey) {
        remove(mAppContext.getString(resKey));
    }

    /**
     * Returns a raw Editor. The caller has to call apply or commit for any change to be saved.
     */
    public final SharedPreferences.Editor edit() {
        return mPreferences.edit();
    }
}

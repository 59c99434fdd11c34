/*
 * A singleton wrapper around the private "general_business_config" SharedPreferences file, holding
 * one Editor that every setter reuses. Each put, remove or clear stages a change and calls apply
 * right away, so the change is visible to reads at once and is written to disk asynchronously.
 * Getters read straight from the preferences and box the primitive result.
 */
package com.gs.general.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class GeneralSPUtils {

    private static final String DEFAULT_SHARED_PREF_NAME = "general_business_config";
    private static volatile GeneralSPUtils instance;

    /**
     * Runs once; the editor created here is shared by all writes for the life of the singleton.
     */
    private GeneralSPUtils(Context context) {
        this.sharedPreferences = context.getSharedPreferences(DEFAULT_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * The first caller's context decides the preferences file, and only its application context is
     * kept. Later calls ignore their context, while a null context on the first call throws.
     */
    public static synchronized GeneralSPUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (GeneralSPUtils.class) {
                if (instance == null) {
                    instance = new GeneralSPUtils(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public void putInt(String key, int data) {
        editor.putInt(key, data);
        editor.apply();
    }

    public void putString(String key, String data) {
        editor.putString(key, data);
        editor.apply();
    }

    public void putBoolean(String key, boolean data) {
        editor.putBoolean(key, data);
        editor.apply();
    }

    /**
     * The boxed Long is unboxed, so passing null throws NullPointerException.
     */
    public void putLong(String key, Long data) {
        editor.putLong(key, data);
        editor.apply();
    }

    public void putStringSet(String key, Set<String> data) {
        editor.putStringSet(key, data);
        editor.apply();
    }

    public void putFloat(String key, float data) {
        editor.putFloat(key, data);
        editor.apply();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes every key in this file, including keys not written through this class.
     */
    public void clear() {
        editor.clear();
        editor.apply();
    }

    /**
     * Returns the stored int, or defaultValue when the key is absent; a key stored under another
     * type makes SharedPreferences throw ClassCastException.
     */
    public Integer getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public Float getFloat(String key, float defalutValue) {
        return sharedPreferences.getFloat(key, defalutValue);
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public Long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * @param key
     * @param defaultValue 默认值
     * @return
     */
    public Boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * @param key          store Key
     * @param defaultValue
     * @return value
     */
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return sharedPreferences.getStringSet(key, defaultValue);
    }
}

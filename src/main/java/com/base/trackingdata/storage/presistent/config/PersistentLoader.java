/*
 * initLoader must run before loadPersistent, which builds a new RemoteSDKConfig on the stored
 * Context on every call and returns it typed as Object.
 */
package com.base.trackingdata.storage.presistent.config;

import android.content.Context;

import com.base.trackingdata.storage.presistent.RemoteSDKConfig;

/**
 * 按名字加载持久化对象
 */
public class PersistentLoader {

    private static Context context;

    public static void initLoader(Context context) {
        PersistentLoader.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Object loadPersistent(String name) {
        return new RemoteSDKConfig(context, name);
    }
}

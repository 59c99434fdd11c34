/*
 * Static access to host facts: the Application comes from the BPush manager, while mobi app and
 * version code come from the delegate installed by BPushConfig.Builder.build.
 */
package com.bilibili.lib.push;

import android.app.Application;
import android.os.Bundle;

/**
 * App facts the push library needs from the host: meta-data, app name and version code.
 */
public class BPushFoundation {

    public interface Delegate {
        Bundle metaData();

        String mobiApp();

        int versionCode();
    }

    static volatile Delegate sDelegate;

    /**
     * The application BPush was initialised with.
     */
    public static Application getApp() {
        // Casts the manager's context, so that context must be an Application or this throws
        // ClassCastException.
        return (Application) BPush.getBPushManager().getContext();
    }

    public static String getMobiApp() {
        // Without a delegate the mobi app falls back to "android" and the version code to 0.
        return sDelegate != null ? sDelegate.mobiApp() : "android";
    }

    public static int getVersionCode() {
        return sDelegate != null ? sDelegate.versionCode() : 0;
    }
}

/*
 * Keeps the Application and a weak reference to the most recent Activity, updated from lifecycle
 * callbacks that init registers. The Activity is held weakly, so this holder never keeps a
 * finished screen alive, and getCurrentActivity can return null.
 */
package com.obratix.android.uo.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 保存 Application 与当前前台 Activity
 */
public class CommonUtils {
    private static Application sApplication;
    private static WeakReference<Activity> sCurrentActivity = new WeakReference<>(null);

    /**
     * Calling again with the same Application returns early, so callbacks are never registered
     * twice. A different Application replaces the stored one and gets its own callbacks.
     */
    public static void init(Application application) {
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Both creation and resume record the activity, so the newest screen to be created
                // or to come forward is reported.
                sCurrentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The reference is cleared only if the destroyed activity is the one recorded, so
                // destroying a background screen keeps the foreground one. If the recorded screen
                // is destroyed, the result stays null until another activity is created or
                // resumed.
                if (sCurrentActivity.get() == activity) {
                    sCurrentActivity.clear();
                }
            }
        });
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * Null before any activity is created, after the recorded one is destroyed, or once it has
     * been collected.
     */
    public static Activity getCurrentActivity() {
        return sCurrentActivity.get();
    }
}

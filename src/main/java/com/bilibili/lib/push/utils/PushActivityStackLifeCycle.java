/*
 * Application callbacks that keep mActivityCount and mirror it into
 * ApplicationLifecycleHelper.sNeedForceBiliRoot. Creating any non-push activity sets the flag to
 * false, and destroying the last counted activity sets it to true. Only create and destroy matter;
 * the other callbacks do nothing.
 */
package com.bilibili.lib.push.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's live activities, leaving out the push click activities. While none is alive a
 * click must start the app from its root, so {@link ApplicationLifecycleHelper#isForegrounding()}
 * is false.
 */
public class PushActivityStackLifeCycle implements Application.ActivityLifecycleCallbacks {

    private int mActivityCount;

    private static boolean isPushActivity(Activity activity) {
        String name = activity.getClass().getName();
        // The exact class name is compared against the helper's list, so a subclass of a click
        // activity counts as an ordinary activity.
        return ApplicationLifecycleHelper.FCM_PUSH_ACTIVITY.equals(name)
                || ApplicationLifecycleHelper.HMS_PUSH_ACTIVITY.equals(name)
                || ApplicationLifecycleHelper.HONOR_PUSH_ACTIVITY.equals(name)
                || ApplicationLifecycleHelper.OPPO_PUSH_ACTIVITY.equals(name)
                || ApplicationLifecycleHelper.VIVO_PUSH_ACTIVITY.equals(name)
                || ApplicationLifecycleHelper.XIAOMI_PUSH_ACTIVITY.equals(name)
                || ApplicationLifecycleHelper.XIAOMI_PUSH_ACTIVITY_ANDROID13.equals(name);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isPushActivity(activity)) return;
        mActivityCount++;
        ApplicationLifecycleHelper.sNeedForceBiliRoot = false;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The guard keeps the count from going negative when a destroy arrives with no matching
        // create, such as for an activity created before these callbacks were registered.
        if (isPushActivity(activity) || mActivityCount == 0) return;
        mActivityCount--;
        // Example: creating A then B gives a count of 2 and false; destroying B gives 1, still
        // false; destroying A gives 0 and true.
        ApplicationLifecycleHelper.sNeedForceBiliRoot = mActivityCount == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
}

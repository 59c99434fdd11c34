/*
 * A LifecycleEventObserver that calls RedDotHelper.clearRedDot on every ON_START and ignores all
 * other events.
 */
package com.bilibili.lib.push.utils;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bilibili.lib.push.RedDotHelper;

/**
 * Follows the app process into the foreground and clears the app badge each time it gets there.
 */
public class AppForeLifeCycleObserver implements LifecycleEventObserver {

    private final Context mContext;

    public AppForeLifeCycleObserver(Context context) {
        // Only the application context is kept, so the observer never holds an activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            RedDotHelper.clearRedDot(mContext);
        }
    }
}

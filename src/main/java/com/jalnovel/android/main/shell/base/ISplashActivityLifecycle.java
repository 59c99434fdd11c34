/*
 * Splash-screen counterpart of the activity callbacks, with one prefixed method per event, all
 * abstract.
 */
package com.jalnovel.android.main.shell.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 闪屏Activity生命周期回调
 */
public interface ISplashActivityLifecycle {
    /**
     * The only method that returns a value; what the boolean means is left to the code that calls
     * it.
     */
    boolean onSplashCreate(Activity activity, Bundle savedInstanceState);

    void onSplashStart(Activity activity);

    void onSplashRestart(Activity activity);

    void onSplashResume(Activity activity);

    void onSplashPause(Activity activity);

    void onSplashStop(Activity activity);

    void onSplashDestroy(Activity activity);

    void onSplashSaveInstanceState(Activity activity, Bundle outState);

    void onSplashConfigurationChanged(Activity activity, Configuration newConfig);

    void onSplashNewIntent(Activity activity, Intent intent);

    void onSplashActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

/*
 * Read-only getters that the host implements, three boolean switches and four identity values,
 * with no defaults given here.
 */
package com.gs.push.core;

import android.app.Application;

/**
 * What the host hands to the push module: the application, device and user identity, and switches.
 */
public interface GSPushParams {

    Application getApplication();

    String getBuvid();

    String getUserId();

    String getUserAccessKey();

    boolean isEnablePush();

    boolean isClearReddot();

    boolean isEnableLog();
}

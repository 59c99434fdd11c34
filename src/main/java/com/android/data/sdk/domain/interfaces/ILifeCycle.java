/*
 * Callbacks for the game's lifecycle moments, each given the current Activity: going online, going
 * offline, destruction and stop.
 */
package com.android.data.sdk.domain.interfaces;

import android.app.Activity;

/**
 * The game's lifecycle as the data SDK follows it.
 */
public interface ILifeCycle {
    void appOnline(Activity activity);

    void appOffline(Activity activity);

    void appDestroy(Activity activity);

    void stop(Activity activity);
}

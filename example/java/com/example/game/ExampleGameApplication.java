/*
 * Application that starts the local servers, then runs BSGameApplication's own attach step.
 */
package com.example.game;

import android.content.Context;

import com.obratix.android.uo.BSGameApplication;

/**
 * The example game's Application: the SDK's BSGameApplication, with the game's servers set first.
 */
public class ExampleGameApplication extends BSGameApplication {
    @Override
    protected void attachBaseContext(Context base) {
        // Kept before super, so the server settings already exist when the base class's attach
        // code runs.
        ExampleServers.start();
        super.attachBaseContext(base);
    }
}

/*
 * Splash screen that gives BaseSplashActivity the JalnoVel facade and, when the splash ends, opens
 * the game screen and closes itself.
 */
package com.example.game;

import android.content.Intent;

import com.jalnovel.android.main.shell.JalnoVel;
import com.obratix.android.uo.splash.BaseSplashActivity;

/**
 * The example game's splash: plays assets/bs_splash, then opens the game.
 */
public class ExampleSplashActivity extends BaseSplashActivity {
    {
        // Set in an instance initializer, so commonImp is filled before any lifecycle method of
        // the base class runs.
        commonImp = JalnoVel.getInstance();
    }

    @Override
    protected void onSplashStop() {
        startActivity(new Intent(this, ExampleGameActivity.class));
        // ExampleGameMain waits on this finish() through isFinishing.
        finish();
    }
}

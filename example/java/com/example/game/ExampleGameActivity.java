/*
 * Hands each of this Activity's lifecycle events to the JalnoVel singleton, so the SDK follows the
 * state of the game screen.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.jalnovel.android.main.shell.JalnoVel;

/**
 * The example game's one Activity: forwards its lifecycle to the SDK.
 */
public class ExampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the SDK gets the Activity only once the framework's own
        // creation step is done.
        JalnoVel.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JalnoVel.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // Pause and destroy reach the SDK before super, the reverse of create and resume, so the
        // SDK is told before the framework's teardown step runs.
        JalnoVel.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        JalnoVel.getInstance().onDestroy(this);
        super.onDestroy();
    }
}

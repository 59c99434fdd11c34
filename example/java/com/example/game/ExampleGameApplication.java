package com.example.game;

import android.app.Application;
import android.content.Context;

import com.jalnovel.android.main.shell.JalnoVel;

/**
 * The example game's Application: hands its start on to the SDK, as a game does.
 */
public class ExampleGameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        JalnoVel.getInstance().attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JalnoVel.getInstance().onApplicationCreated(this);
    }
}

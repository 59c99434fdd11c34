/*
 * Forwards the two earliest Application callbacks to the JalnoVel singleton, each one after the
 * framework's super call so the base context already exists.
 */
package com.obratix.android.uo;

import android.app.Application;
import android.content.Context;

import com.jalnovel.android.main.shell.JalnoVel;

/**
 * 游戏声明的 Application：把应用启动交给 SDK
 */
public class BSGameApplication extends Application {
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

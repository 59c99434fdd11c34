/*
 * Two Application hooks: attachBaseContext receives a Context and onApplicationCreated the
 * Application.
 */
package com.jalnovel.android.main.shell.base;

import android.app.Application;
import android.content.Context;

/**
 * Application生命周期回调
 */
public interface IApplicationLifecycleCallback {
    void attachBaseContext(Context context);

    void onApplicationCreated(Application application);
}

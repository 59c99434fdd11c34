/*
 * Handles a tap on a push notification. It packs the task id, the scheme and a "1"/"0" foreground
 * flag into a Bundle. When the app was not in the foreground, it brings up the app's launch
 * activity. It then hands the Bundle to the listener stored in PushHelper.
 */
package com.gs.push.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.bilibili.lib.push.BPushNotifyClickMessage;
import com.bilibili.lib.push.IPushBehavior;

class BPushBehaviorImpl implements IPushBehavior {

    final static String TASK_ID = "task_id";

    final static String SCHEME = "scheme";

    final static String FOREGROUND = "foreground";

    @Override
    public void onNotificationMessageClicked(Context context, BPushNotifyClickMessage message) {

        Bundle bundle = new Bundle();
        bundle.putString(TASK_ID, message.getTasId());
        bundle.putString(SCHEME, message.getScheme());
        bundle.putString(FOREGROUND, message.isForeground() ? "1" : "0");
        // The app is launched only when the message says it was in the background; a null launch
        // intent, or one that resolves to no activity, shows a short toast instead.
        if (!message.isForeground()) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            if (intent != null && intent.resolveActivity(packageManager) != null) {
                context.startActivity(intent);

            } else {
                Toast.makeText(context, "No activity found to handle intent=", Toast.LENGTH_SHORT).show();
            }
        }

        // The listener is static state set through PushService after init, so a click that arrives
        // before it is set is not reported anywhere.
        if (PushHelper.mPushListener != null) {
            PushHelper.mPushListener.onNotificationMessageClicked(bundle);
        }


    }

}

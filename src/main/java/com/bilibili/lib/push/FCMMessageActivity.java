/*
 * Everything happens in onCreate: each click extra may be null, and the ClickInfo goes to the
 * shared manager service with this activity as the context.
 */
package com.bilibili.lib.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Handles FCM notification clicks: task_id, scheme and button extras to a ClickInfo, then closes.
 */
public class FCMMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            ClickInfo clickInfo = new ClickInfo(intent.getStringExtra("task_id"), intent.getStringExtra("scheme"));
            clickInfo.addExtraInfo("button", intent.getStringExtra("button"));
            BPushManagerServiceProvider.INSTANCE.get().resolveNotificationClicked(this, clickInfo);
        }
        // Runs whether or not an intent was present, so the activity closes right after handling.
        finish();
    }
}

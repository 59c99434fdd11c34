/*
 * Handles a notification click routed to this activity. It reads the "task_id" and "scheme"
 * extras, hands them as a ClickInfo to the push manager service, and closes without showing any
 * UI.
 */
package com.bilibili.lib.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class VivoMessageActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.e("VivoPush", "start vivopush activity");
        Intent intent = getIntent();
        if (intent != null) {
            String taskId = intent.getStringExtra("task_id");
            String scheme = intent.getStringExtra("scheme");
            BPushManagerServiceProvider.INSTANCE.get().resolveNotificationClicked(this, new ClickInfo(taskId, scheme));
        }
        // Called even when the intent is null, so the activity never stays open.
        finish();
    }
}

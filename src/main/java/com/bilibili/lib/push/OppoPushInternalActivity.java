/*
 * Invisible activity for OPPO notification clicks. It forwards only the task_id and scheme extras
 * as a ClickInfo to the push manager, with no button extra. It then finishes immediately.
 */
package com.bilibili.lib.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class OppoPushInternalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("OppoPush", "start oppo activity");
        Intent intent = getIntent();
        if (intent != null) {
            String taskId = intent.getStringExtra("task_id");
            String scheme = intent.getStringExtra("scheme");
            BPushManagerServiceProvider.INSTANCE.get().resolveNotificationClicked(this, new ClickInfo(taskId, scheme));
        }
        finish();
    }
}

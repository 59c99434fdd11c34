/*
 * Invisible activity launched by a Honor notification click. It reads the task_id, scheme and
 * button extras and reports them as a ClickInfo to the push manager. Then it closes without
 * showing any UI.
 */
package com.bilibili.lib.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HonorMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BPushLog.e("HonorMessageActivity", "start HonorPush activity");
        Intent intent = getIntent();
        if (intent != null) {
            String taskId = intent.getStringExtra("task_id");
            String scheme = intent.getStringExtra("scheme");
            String button = intent.getStringExtra("button");

            ClickInfo clickInfo = new ClickInfo(taskId, scheme);
            clickInfo.addExtraInfo("button", button);
            BPushManagerServiceProvider.INSTANCE.get().resolveNotificationClicked(this, clickInfo);
        }

        // Runs even when no intent is present, so the activity never stays on screen.
        finish();
    }
}

/*
 * Invisible activity opened from a Huawei notification click. It packs the task_id and scheme
 * extras into a ClickInfo, adds the button extra, passes it to the push manager and finishes.
 */
package com.bilibili.lib.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HuaweiMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String taskId = intent.getStringExtra("task_id");
            String scheme = intent.getStringExtra("scheme");
            String button = intent.getStringExtra("button");

            ClickInfo clickInfo = new ClickInfo(taskId, scheme);
            clickInfo.addExtraInfo("button", button);
            BPushManagerServiceProvider.INSTANCE.get().resolveNotificationClicked(this, clickInfo);
        }
        // Finishing unconditionally keeps this activity from lingering, even without an intent.
        finish();
    }

}

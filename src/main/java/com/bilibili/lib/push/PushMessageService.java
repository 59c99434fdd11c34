/*
 * Handles OPPO data messages by passing them to the compatible base service with the application
 * context instead of the service's own context. It then logs an error-level marker.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class PushMessageService extends CompatibleDataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);
        Log.e("OppoPush", "PushMessageService");
    }
}

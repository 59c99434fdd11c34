/*
 * Receives Huawei push callbacks and acts only on a new token. The token is handed to the active
 * registry, and only when that registry is a HuaweiNewPushRegistry. The message, send and
 * send-error callbacks do nothing, and token errors go to the base class.
 */
package com.bilibili.lib.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class HmsPushService extends HmsMessageService {

    private static final String TAG = "PushDemoLog";
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
    }


    @Override
    public void onNewToken(String token) {
        BPushLog.i(TAG, "onToken called");
        // The token is applied on the main looper rather than on the SDK callback thread. Any
        // Throwable inside the task is caught, so it never reaches the push SDK.
        handler.post(() -> {
            try {
                IPushRegistry pushRegistry = BPushManagerServiceProvider.INSTANCE.get().getPushRegistry();
                // A null or empty token, or a registry of another vendor, ends the task without
                // storing anything.
                if (TextUtils.isEmpty(token) || !(pushRegistry instanceof HuaweiNewPushRegistry)) {
                    return;
                }
                ((HuaweiNewPushRegistry) pushRegistry).setToken(BPushFoundation.getApp(), token);
            } catch (Throwable t) {
            }
        });
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
    }
}

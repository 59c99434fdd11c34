/*
 * Read-only click event handed to the app's push behaviour, carrying the scheme, the tas id and
 * whether the app was in the foreground; a message is valid only when its scheme is non-empty.
 */
package com.bilibili.lib.push;

import android.text.TextUtils;

/**
 * push 消息点击事件
 */
public class BPushNotifyClickMessage {

    private String mScheme;
    private String mTasId;

    private boolean isForeground;

    BPushNotifyClickMessage(String scheme, String tasId, boolean isForeground) {
        this.mScheme = scheme;
        this.mTasId = tasId;
        this.isForeground = isForeground;
    }

    public String getScheme() {
        return mScheme;
    }

    public String getTasId() {
        return mTasId;
    }

    public boolean isValidNotifyClickMessage() {
        return !TextUtils.isEmpty(mScheme);
    }

    public boolean isForeground() {
        return isForeground;
    }

    @Override
    public boolean equals(Object obj) {
        if (! (obj instanceof BPushNotifyClickMessage)) return false;
        BPushNotifyClickMessage o = (BPushNotifyClickMessage) obj;
        // Schemes match when both are null or equal, tas ids are compared with equals, and the
        // foreground flags must be the same.
        return (mScheme == null && o.mScheme == null || (mScheme != null && mScheme.equals(o.mScheme)))
                && mTasId .equals(o.mTasId)
                && isForeground == o.isForeground;
    }
}

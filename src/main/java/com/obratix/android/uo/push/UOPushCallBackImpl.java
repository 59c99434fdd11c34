/*
 * Bridges the push library's callbacks into this SDK. Notification clicks go to the listener that
 * startPush supplies. Tracking and log events are re-sent through UOTrackUtil.trackPushEvent, and
 * any exception on that path is swallowed.
 */
package com.obratix.android.uo.push;

import android.os.Bundle;

import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.gs.push.core.GSPushCallBack;

import java.util.Map;

public class UOPushCallBackImpl implements GSPushCallBack {

    PushCallBack cpPushListener;

    public void setCpPushListener(PushCallBack cpPushListener) {
        this.cpPushListener = cpPushListener;
    }

    /**
     * Clicks that arrive before a listener is set are dropped.
     */
    @Override public void onNotificationMessageClicked(Bundle bundle) {
        if (cpPushListener != null) {
            cpPushListener.onNotificationMessageClicked(bundle);
        }
    }

    /**
     * force is added only to a non-empty map, and it is written into the caller's map. A null or
     * empty map is tracked unchanged.
     */
    @Override public void trackData(boolean force, String eventId, Map<String, String> extra) {
        try {
            if (extra != null && !extra.isEmpty()) extra.put("force", String.valueOf(force));
            UOTrackUtil.trackPushEvent(eventId, extra);
            LogUtils.i("trackData::" + eventId);
        } catch (Throwable e) {
        }
    }

    /**
     * As with trackData, but eventCategory is also stored as text, e.g. 3 becomes "3".
     */
    @Override public void logData(boolean force, int eventCategory, String eventId, Map<String, String> extra) {
        try {
            if (extra != null && !extra.isEmpty()) {
                extra.put("force", String.valueOf(force));
                extra.put("eventCategory", String.valueOf(eventCategory));
            }
            UOTrackUtil.trackPushEvent(eventId, extra);
            LogUtils.i("logData::" + eventId);
        } catch (Exception e) {
        }
    }
}

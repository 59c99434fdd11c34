/*
 * The host implements all three methods; logData and trackData take the same force flag, event id
 * and string map, and logData adds an int type.
 */
package com.gs.push.core;

import android.os.Bundle;

import java.util.Map;

/**
 * The host's listener: notification clicks (task_id, scheme, foreground) and the push library's
 * telemetry events.
 */
public interface GSPushCallBack {

    void onNotificationMessageClicked(Bundle bundle);

    void logData(boolean force, int type, String eventId, Map<String, String> extra);

    void trackData(boolean force, String eventId, Map<String, String> extra);
}

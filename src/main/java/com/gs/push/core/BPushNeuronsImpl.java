/*
 * Forwards the push library's event reports and tracking calls to the static listener in
 * PushHelper, and drops them while no listener is set.
 */
package com.gs.push.core;

import com.bilibili.lib.push.BPushNeurons;

import java.util.Map;

public class BPushNeuronsImpl implements BPushNeurons.Delegate {

    @Override
    public void report(boolean enableZeus,int type, String eventId, Map<String, String> extra) {
        if (PushHelper.mPushListener != null) {
            PushHelper.mPushListener.logData(enableZeus, type, eventId, extra);
        }
    }

    @Override
    public void trackT(boolean enableZeus, String schemeUrl, Map<String, String> extra) {
        if (PushHelper.mPushListener != null) {
            PushHelper.mPushListener.trackData(enableZeus, schemeUrl, extra);
        }
    }
}

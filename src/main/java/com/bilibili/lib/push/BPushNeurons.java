/*
 * Static front for push telemetry: both calls pass their arguments unchanged to the delegate set
 * by BPushConfig.Builder.build. The field is volatile so a delegate installed on one thread is
 * seen by reporters on another.
 */
package com.bilibili.lib.push;

import java.util.Map;

/**
 * Push library telemetry, handed to the host's delegate; dropped while none is installed.
 */
public class BPushNeurons {

    public interface Delegate {
        void report(boolean enableZeus, int type, String eventId, Map<String, String> params);

        void trackT(boolean enableZeus, String eventId, Map<String, String> params);
    }

    static volatile Delegate sDelegate;

    public static void report(boolean enableZeus, int type, String eventId, Map<String, String> params) {
        if (sDelegate != null) sDelegate.report(enableZeus, type, eventId, params);
    }

    public static void trackT(boolean enableZeus, String eventId, Map<String, String> params) {
        if (sDelegate != null) sDelegate.trackT(enableZeus, eventId, params);
    }
}

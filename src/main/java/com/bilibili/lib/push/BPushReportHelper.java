/*
 * Each public method names an event and hands the token and push type to report. report fills a
 * common map from the config's IPushParams and the switch strategy's A/B group, merges caller
 * extras, then lets the host add or overwrite entries through collocateExtraReportParams. The
 * result is logged and sent through BPushNeurons under category 4 with enableZeus false.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.bilibili.lib.push.utils.PushChannelExtensionKt;

import java.util.HashMap;
import java.util.Map;

/**
 * Push lifecycle reports (startup, login, logout, register failure, foreground, status refresh,
 * expose, click), sent as telemetry through {@link BPushNeurons}.
 */
public class BPushReportHelper {

    private static final String TAG = "BPushReportHelper";
    /**
     * Telemetry category of all push reports.
     */
    static final int EVENT_CATEGORY_SYSTEM = 4;

    public static void reportEventStartup(Context context, EventInfo info) {
        report(context, "infra.push.startup", info, null);
    }

    public static void reportEventLoginIn(Context context, EventInfo info) {
        report(context, "infra.push.login", info, null);
    }

    public static void reportEventLoginOut(Context context, EventInfo info) {
        report(context, "infra.push.logout", info, null);
    }

    public static void reportEventRegisterFailed(Context context, EventInfo info) {
        report(context, "infra.push.register.failed", info, null);
    }

    public static void reportEventForeground(Context context, EventInfo info) {
        report(context, "infra.push.foreground", info, null);
    }

    public static void reportEventExpose(Context context, EventInfo info) {
        report(context, "infra.push.expose", info, null);
    }

    /**
     * Also carries whether notifications are on and the state of each notification channel.
     */
    public static void reportEventRefreshStatus(Context context, EventInfo info) {
        Map<String, String> extra = new HashMap<>();
        // Sent as "1" or "0" from the system's app-level notification switch.
        extra.put("notify_enable", NotificationManagerCompat.from(context).areNotificationsEnabled() ? "1" : "0");
        // A failure reading channel state only drops the channels entry; the report still goes out
        // with notify_enable.
        try {
            Object channels = PushChannelExtensionKt.getChannelJson(PushChannelExtensionKt.getNotificationChannels(context));
            // A null channel result is sent as an empty string, so the key is present whenever no
            // exception occurs.
            extra.put("channels", channels == null ? "" : channels.toString());
        } catch (Exception e) {
            BPushLog.w(TAG, "channel status " + e);
        }
        report(context, "infra.push.refresh", info, extra);
    }

    public static void reportPushClick(Context context, int pushType, String taskId, String token, Map<String, String> extra) {
        Map<String, String> params = new HashMap<>();
        // task_id goes in even when null, but null values in extra are skipped; an extra named
        // task_id replaces it since extras are added after.
        params.put("task_id", taskId);
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                if (e.getValue() != null) params.put(e.getKey(), e.getValue());
            }
        }
        report(context, "infra.push.click", new EventInfo(token, pushType), params);
    }

    private static void report(Context context, String eventId, EventInfo info, Map<String, String> extra) {
        IPushParams params = BPush.getPushConfig().getPushParams();
        Map<String, String> map = new HashMap<>();
        // A null token becomes an empty string, and the other string fields pass through nonNull,
        // so none of these common entries is null.
        map.put("token", info.token == null ? "" : info.token);
        map.put("push_type", String.valueOf(info.pushType));
        map.put("push_name", RegistryManager.toString(info.pushType));
        map.put("app_id", nonNull(params.getPushAppId()));
        map.put("app_key", nonNull(params.getAppKey()));
        map.put("buvid", nonNull(params.getBuvid()));
        map.put("mid", nonNull(params.getUserId(context)));
        map.put("mobi_app", nonNull(params.getMobiApp()));
        map.put("build", String.valueOf(params.getVersionCode()));
        map.put("ab_group", nonNull(RegistryManager.getPushSwitchStrategy().getAbTestGroup()));
        // Caller extras are merged after the common fields, so an extra named, for example, token
        // replaces the registry token.
        if (extra != null) map.putAll(extra);
        // Runs last, so the host's entries override both common fields and extras.
        params.collocateExtraReportParams(map);
        BPushLog.i(TAG, eventId + " " + map);
        BPushNeurons.report(false, EVENT_CATEGORY_SYSTEM, eventId, map);
    }

    private static String nonNull(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }
}

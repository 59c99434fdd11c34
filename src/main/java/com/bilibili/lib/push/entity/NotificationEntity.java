/*
 * Immutable holder for one message. Title and body are read out for display, while toMap packs the
 * other two fields under the keys MessageReceiver reads on a click.
 */
package com.bilibili.lib.push.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * One push message to show: task id, scheme opened on click, title and body.
 */
public class NotificationEntity {

    private final String taskId;
    private final String scheme;
    private final String title;
    private final String body;

    public NotificationEntity(String taskId, String scheme, String title, String body) {
        this.taskId = taskId;
        this.scheme = scheme;
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /**
     * The click extras: task_id and scheme.
     */
    public Map<String, String> toMap() {
        // HashMap accepts null, so a null task id or scheme is carried as-is and comes back as
        // null from getStringExtra.
        Map<String, String> map = new HashMap<>();
        map.put("task_id", taskId);
        map.put("scheme", scheme);
        return map;
    }
}

/*
 * Plain config data. A registry compares pushType with its own getPushType to pick which channel
 * sets to create, as OppoPushRegistry.init does.
 */
package com.bilibili.lib.push;

import java.util.List;

/**
 * Notification channels one vendor (pushType) needs created.
 */
public class PushNotification {

    public int pushType;
    public List<Channel> channels;

    public static class Channel {
        public String id;
        public String name;
        public int importance;
        public String description;
    }
}

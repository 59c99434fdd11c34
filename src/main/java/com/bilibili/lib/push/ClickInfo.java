/*
 * Mutable click data; BPushManager may overwrite an empty tas id.
 */
package com.bilibili.lib.push;

import java.util.HashMap;
import java.util.Map;

class ClickInfo {
    String mTasId;
    String mContent;
    Map<String, String> mExtra;

    ClickInfo(String tasId, String content) {
        mTasId = tasId;
        mContent = content;
    }

    void addExtraInfo(String key, String value) {
        // The map is created on the first add, so it stays null without extras.
        if (mExtra == null) mExtra = new HashMap<>();
        mExtra.put(key, value);
    }
}

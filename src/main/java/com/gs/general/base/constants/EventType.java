/*
 * Enumerates tracked event kinds, each tied to a lowercase string code. convertFromType maps a
 * code back to its constant by exact match.
 */
package com.gs.general.base.constants;

public enum EventType {
    CLICK("click"), // 按钮点击
    API("api"),
    VIEW("view"); // 页面加载
    private EventType(String type) {
        this.type = type;
    }

    final String type;

    public String getType() {
        return type;
    }

    public static EventType convertFromType(String type) {
        for (EventType eventType :
                EventType.values()) {
            if (eventType.type.equals(type)) {
                return eventType;
            }
        }
        // Unmatched or null codes yield null.
        return null;
    }
}

/*
 * Listener for events whose arguments arrive as an untyped varargs array.
 */
package com.gs.events;

/**
 * 事件监听器
 */
public interface EventListener {
    void onEvent(Object... args);
}

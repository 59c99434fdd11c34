/*
 * Immutable pair of token and push type, read directly by the report code; the token is null when
 * reports are made before registration or after unregister.
 */
package com.bilibili.lib.push;

/**
 * Payload of a push report: the vendor token and push type.
 */
public class EventInfo {

    final String token;
    final int pushType;

    public EventInfo(String token, int pushType) {
        this.token = token;
        this.pushType = pushType;
    }
}

/*
 * Supplies event timestamps as wall-clock milliseconds since the Unix epoch.
 */
package com.calvalio.base.sm;

/**
 * 事件时间戳（毫秒）
 */
public class TsHelper {

    public static long getCurTs() {
        return System.currentTimeMillis();
    }
}

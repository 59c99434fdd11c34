/*
 * getLevel returns the short numeric code rather than the constant name, so normal yields "2"
 * while name() yields "normal".
 */
package com.base.trackingdata.constants;

/**
 * 日志级别："1" 可丢弃，"2" 普通，"3" 重要，"4" 全量
 */
public enum LogLevel {
    dispensable("1"),
    normal("2"),
    important("3"),
    full("4");

    private final String level;

    LogLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}

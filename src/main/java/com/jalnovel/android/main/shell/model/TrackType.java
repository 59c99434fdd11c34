package com.jalnovel.android.main.shell.model;

/**
 * 埋点类型
 */
public enum TrackType {
}

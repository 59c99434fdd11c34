/*
 * Values that Request passes to Callback.switchLines, with one START for each line change.
 */
package com.http.lib.model;

/**
 * 线路切换状态：START 表示当前线路失败、开始换到下一条；SUCCESS 表示备用线路已应答；FAIL 表示可用线路都已失败
 */
public enum SwitchState {
    START, SUCCESS, FAIL
}

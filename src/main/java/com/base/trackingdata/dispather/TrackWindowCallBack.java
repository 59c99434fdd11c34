/*
 * A public static mutable string, initially "0", that any code may overwrite.
 */
package com.base.trackingdata.dispather;

/**
 * 按压次数，TrackActions 将其作为扩展字段 pressValue 写入每条埋点
 */
public class TrackWindowCallBack {

    public static String pressValue = "0";
}

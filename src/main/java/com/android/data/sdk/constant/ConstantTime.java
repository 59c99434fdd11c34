/*
 * Default durations, all in milliseconds: the heartbeat interval and its floor, connect and read
 * timeouts for common requests and the shorter sniff requests, and the idle keep-alive for worker
 * threads.
 */
package com.android.data.sdk.constant;

/**
 * Default times, all in milliseconds.
 */
public class ConstantTime {
    // 心跳间隔
    public static final long DEFAULT_TIME_INTERVAL = 60 * 1000L;
    // 心跳间隔下限，服务端下发的间隔低于它时不生效
    public static final long MINIMUM_TIME_INTERVAL = 10 * 1000L;
    public static final long DEFAULT_COMMON_CONNECT_TIMEOUT = 10 * 1000L;
    public static final long DEFAULT_COMMON_READ_TIMEOUT = 10 * 1000L;
    public static final long DEFAULT_SNIFF_CONNECT_TIMEOUT = 3 * 1000L;
    public static final long DEFAULT_SNIFF_READ_TIMEOUT = 3 * 1000L;
    public static final long DEFAULT_THREAD_POOL_KEEP_ALIVE_TIME = 60 * 1000L;
}

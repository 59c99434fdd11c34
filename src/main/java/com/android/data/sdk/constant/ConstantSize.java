/*
 * Default core and maximum sizes for a data SDK thread pool.
 */
package com.android.data.sdk.constant;

public class ConstantSize {
    public static final int DEFAULT_CORE_THREAD_POOL_SIZE = 4;
    public static final int DEFAULT_MAX_THREAD_POOL_SIZE = 8;
}

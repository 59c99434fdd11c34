/*
 * Constant holder for the data SDK's default channel number.
 */
package com.android.data.sdk.constant;

public class ConstantId {
    // 没有渠道文件时使用的渠道号
    public static final int DEFAULT_CHANNEL_ID = 1;
}

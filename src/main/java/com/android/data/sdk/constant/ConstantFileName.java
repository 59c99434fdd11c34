/*
 * Fixed name of the data SDK's channel asset file.
 */
package com.android.data.sdk.constant;

public class ConstantFileName {
    // assets 中的渠道文件，第一行是渠道号
    public static final String DEFAULT_CHANNEL_FILE_NAME = "channel.txt";
}

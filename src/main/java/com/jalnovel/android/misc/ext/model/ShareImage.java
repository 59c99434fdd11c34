package com.jalnovel.android.misc.ext.model;

/**
 * 分享图片
 */
public class ShareImage {
}

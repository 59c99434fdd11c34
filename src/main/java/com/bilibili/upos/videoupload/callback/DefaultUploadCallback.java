/*
 * Provides a do-nothing UploadCallback, so a caller can extend it and override only the progress,
 * success or failure hooks it needs.
 */
package com.bilibili.upos.videoupload.callback;

import com.bilibili.upos.videoupload.UploadTaskInfo;

/**
 * 空实现，按需覆写。
 */
public class DefaultUploadCallback implements UploadCallback {

    @Override
    public void onProgress(UploadTaskInfo info, float progress) {
    }

    @Override
    public void onSuccess(UploadTaskInfo info, String resultFile) {
    }

    @Override
    public void onFail(UploadTaskInfo info, int error) {
    }
}

/*
 * Declares the three notifications a task sends: progress as a float, success with a result file
 * string, and failure with an integer error code.
 */
package com.bilibili.upos.videoupload.callback;

import com.bilibili.upos.videoupload.UploadTaskInfo;

/**
 * UpOSTask 的回调，在主线程调用。progress 为百分比。
 */
public interface UploadCallback {

    void onProgress(UploadTaskInfo info, float progress);

    void onSuccess(UploadTaskInfo info, String resultFile);

    void onFail(UploadTaskInfo info, int error);
}

/*
 * Lets a caller build its own IStepTask from the context and task info, to run in place of the
 * init step.
 */
package com.bilibili.upos.videoupload.callback;

import android.content.Context;

import com.bilibili.upos.videoupload.UploadTaskInfo;
import com.bilibili.upos.videoupload.internal.IStepTask;

/**
 * 替换任务的初始化步骤（step 2）。
 */
public interface UploadTaskInterceptor {

    IStepTask intercept(Context context, UploadTaskInfo taskInfo);
}

/*
 * Picks the concrete IStepTask for each step number. When the task has a meta profile, the
 * preupload and chunk steps use their encode variants.
 */
package com.bilibili.upos.videoupload.internal;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.upos.fasttrans.encodeupload.EncodeMetaInitUploadStepTask;
import com.bilibili.upos.fasttrans.encodeupload.EncodePreUploadStepTask;
import com.bilibili.upos.fasttrans.encodeupload.EncodeUploadChunkStepTask;
import com.bilibili.upos.videoupload.UploadTaskInfo;

/**
 * 创建任务的各个步骤。设置了 meta profile 的任务使用 encode 步骤：先上传视频的 meta 文件，并把 moov 所在分片排在最前。
 */
public class StepTaskFactory {

    public IStepTask createStepTask(Context context, UploadTaskInfo taskInfo, int step) {
        // Init and merge are the same for both kinds of task. Any step value other than 1, 2 or 3,
        // such as 4 or 0, yields a merge step.
        boolean encode = !TextUtils.isEmpty(taskInfo.getMetaProfile());
        switch (step) {
            case IStepTask.STEP_PREUPLOAD:
                return encode ? new EncodePreUploadStepTask(context, taskInfo) : new PreuploadStepTask(context, taskInfo);
            case IStepTask.STEP_INIT:
                return new InitUploadStepTask(context, taskInfo);
            case IStepTask.STEP_CHUNK:
                return encode ? new EncodeUploadChunkStepTask(context, taskInfo) : new UploadChunkStepTask(context, taskInfo);
            default:
                return new MergeUploadStepTask(context, taskInfo);
        }
    }

    /**
     * meta 文件任务的初始化步骤：先把 videoPath 视频的 meta 信息写入待上传文件。
     */
    public IStepTask createEncodeMetaProbeStepTask(Context context, UploadTaskInfo taskInfo, String videoPath) {
        // This step needs the source video path in addition to the task, unlike the steps built by
        // createStepTask.
        return new EncodeMetaInitUploadStepTask(context, taskInfo, videoPath);
    }
}

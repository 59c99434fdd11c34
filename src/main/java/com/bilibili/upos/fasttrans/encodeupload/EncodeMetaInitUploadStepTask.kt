/*
 * An init-upload step that checks the upload file and the network, then writes metadata probed
 * from videoPath into the task's upload file before the inherited init step runs. preCheck returns
 * the first failing UploadError, or NONE. delegateDoStep writes the probe result into mTaskInfo's
 * file, refreshes the stored length, and then hands off to doStep.
 */
package com.bilibili.upos.fasttrans.encodeupload

import android.content.Context
import android.text.TextUtils

import com.bilibili.base.connectivity.ConnectivityMonitor
import com.bilibili.upos.fasttrans.utils.VideoProbeHelper
import com.bilibili.upos.videoupload.UploadError
import com.bilibili.upos.videoupload.UploadTaskInfo
import com.bilibili.upos.videoupload.internal.IStepTask
import com.bilibili.upos.videoupload.internal.InitUploadStepTask
import com.bilibili.upos.videoupload.internal.StepResultWrap
import com.bilibili.upos.videoupload.utils.LogUtils
import com.bilibili.upos.videoupload.utils.UploadUtils

import java.io.File

/**
 * 初始化上传前，将视频的meta信息写入待上传文件
 */
class EncodeMetaInitUploadStepTask(
        context: Context,
        taskInfo: UploadTaskInfo,
        var videoPath: String?) : InitUploadStepTask(context, taskInfo) {

    /**
     * Checks run in order and the first failure wins; an empty path returns FILE_NOT_EXIST without
     * marking the task failed, while every later failure also sets STATUS_FAIL.
     */
    override fun preCheck(): Int {
        return if (TextUtils.isEmpty(mTaskInfo.filePath)) {
            LogUtils.logError("encode Upload preCheck: upload file path is null")
            UploadError.FILE_NOT_EXIST
        } else if (!File(mTaskInfo.filePath).exists()) {
            LogUtils.logError("encode Upload preCheck: upload file not exist: " + mTaskInfo.filePath)
            updateTaskStatus(UploadTaskInfo.STATUS_FAIL, UploadError.FILE_NOT_EXIST)
            UploadError.FILE_NOT_EXIST
        } else if (mTaskInfo.getCurrentStep() > IStepTask.STEP_INIT && mTaskInfo.getFileLength() == 0L) {
            LogUtils.logError("encode Upload preCheck: upload file length is 0")
            updateTaskStatus(UploadTaskInfo.STATUS_FAIL, UploadError.FILE_NOT_EXIST)
            UploadError.FILE_NOT_EXIST
        } else if (!ConnectivityMonitor.getInstance().isNetworkActive) {
            LogUtils.logError("encode Upload preCheck: no net!!!")
            updateTaskStatus(UploadTaskInfo.STATUS_FAIL, UploadError.NO_NET)
            UploadError.NO_NET
        } else UploadError.NONE
    }

    override fun delegateDoStep(): StepResultWrap {
        LogUtils.logInfo("encode Upload delegateDoStep videoPath$videoPath")
        if (!videoPath.isNullOrEmpty()) {
            // The non-empty check above makes the `!!` hold; the provider's version code goes into
            // the probe alongside the video path.
            val mediaInfo = VideoProbeHelper.getMetaInfo(videoPath!!, mTaskInfo.uploadProvider.getVersionCode())
            // The file being uploaded is mTaskInfo's path, not videoPath: videoPath is only the
            // probe source, and the probe result is written into the upload file.
            val writeResult = UploadUtils.writeFile(mTaskInfo.getFilePath(), mediaInfo)
            if (!writeResult) {
                return StepResultWrap(StepResultWrap.INNER_ERROR)
            } else {
                // The length is re-read after writing so later steps see the size of the written
                // content.
                mTaskInfo.setFileLength(UploadUtils.getFileLength(mTaskInfo.filePath));
            }
        }
        // With no videoPath nothing is written, and the inherited step runs directly.
        return doStep()
    }
}

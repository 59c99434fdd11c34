/*
 * A pre-upload step that first starts a separate UpOSTask to upload a metadata file, stores that
 * task's upos URI in mTaskInfo.metaUrl, and then runs the inherited pre-upload. delegateDoStep
 * returns PENDING right away; the real result arrives later through uploadStepResult, called from
 * doOriginTask. The meta task's step comes from an interceptor that asks the step factory for an
 * encode-meta probe task, passing the main task's file path. A flag in the callback makes sure the
 * original step is started only once, however many callbacks fire.
 */
package com.bilibili.upos.fasttrans.encodeupload

import android.content.Context

import com.bilibili.upos.fasttrans.utils.FileUtils
import com.bilibili.upos.videoupload.UpOSTask
import com.bilibili.upos.videoupload.UploadTaskInfo
import com.bilibili.upos.videoupload.callback.DefaultUploadCallback
import com.bilibili.upos.videoupload.callback.UploadTaskInterceptor
import com.bilibili.upos.videoupload.internal.IStepTask
import com.bilibili.upos.videoupload.internal.PreuploadStepTask
import com.bilibili.upos.videoupload.internal.StepResultWrap
import com.bilibili.upos.videoupload.utils.LogUtils
import com.bilibili.upos.videoupload.utils.UploadUtils

import java.io.File

class EncodePreUploadStepTask(context: Context, taskInfo: UploadTaskInfo) : PreuploadStepTask(context, taskInfo) {


    override fun delegateDoStep(): StepResultWrap {
        doMetaUploadTask()
        return StepResultWrap(StepResultWrap.PENDING)
    }

    /**
     * 先上传视频的meta文件，完成后继续原始的预上传步骤
     */
    private fun doMetaUploadTask() {
        LogUtils.logInfo("encode Upload doMetaUploadTask")
        // The timestamp in the name gives each call its own meta file.
        val metaPath = UploadUtils.createFile(mContext, "video_upload", "bvc_meta_" + System.currentTimeMillis() + ".txt")
        // If the meta file can't be created, the original step runs synchronously on this thread
        // and metaUrl keeps whatever value it had.
        if (metaPath.isNullOrEmpty()) {
            doOriginTask()
            return
        }
        val metaTask = UpOSTask.Builder(mContext, metaPath)
                .setTaskInterceptor(object : UploadTaskInterceptor {
                    override fun intercept(context: Context, taskInfo: UploadTaskInfo): IStepTask {
                        return mTaskInfo.stepTaskFactory.createEncodeMetaProbeStepTask(context, taskInfo, mTaskInfo.filePath)
                    }
                }).setProvider(mTaskInfo.uploadProvider)
                .setProfile(mTaskInfo.metaProfile)
                .build()
        // No meta task (e.g. an empty meta profile): the original step runs at once, as above.
        if (metaTask == null) {
            afterMetaUpload(null, metaPath)
            doOriginTask()
            return
        }
        // Cleared before the meta task starts so an old URI can't carry over; it stays null if the
        // meta task never reports one.
        mTaskInfo.metaUrl = null
        metaTask.addUploadCallback(object : DefaultUploadCallback() {
            // onProgress, onSuccess and onFail can all reach continueMetaUpload, and this flag
            // keeps doOriginTask to a single run.
            var hasDoNextStep: Boolean = false
            override fun onProgress(info: UploadTaskInfo?, progress: Float) {
                super.onProgress(info, progress)
                // The main upload resumes as soon as the meta task has a upos URI or has moved
                // past its pre-upload step, without waiting for the meta upload to finish.
                if (!info?.uposUri.isNullOrEmpty()
                        || (info?.currentStep ?: 0) > IStepTask.STEP_PREUPLOAD) {
                    continueMetaUpload(info)
                }
            }

            override fun onSuccess(taskInfo: UploadTaskInfo?, resultFile: String?) {
                super.onSuccess(taskInfo, resultFile)
                continueMetaUpload(taskInfo)
                // Runs after continueMetaUpload, so the original step has already been started
                // before the meta task is torn down.
                afterMetaUpload(metaTask, metaPath)
            }

            override fun onFail(taskInfo: UploadTaskInfo?, error: Int) {
                super.onFail(taskInfo, error)
                continueMetaUpload(taskInfo)
                afterMetaUpload(metaTask, metaPath)
            }

            fun continueMetaUpload(info: UploadTaskInfo?) {
                LogUtils.logInfo("encode Upload continueMetaUpload hasDoNextStep=$hasDoNextStep metaUrl=${info?.uposUri}")
                if (!hasDoNextStep) {
                    mTaskInfo.metaUrl = info?.uposUri
                    hasDoNextStep = true
                    // needThread moves doStep off the callback's thread and onto the provider's
                    // thread pool.
                    doOriginTask(true)
                }
            }

        })
        metaTask.start()
    }

    /**
     * Both branches end in uploadStepResult, which delivers the result that delegateDoStep left as
     * PENDING.
     */
    private fun doOriginTask(needThread: Boolean = false) {
        LogUtils.logInfo("encode Upload doOriginTask needThread=$needThread")
        if (needThread) {
            mTaskInfo.uploadProvider.threadPoolExecutor().execute {
                val resultWrap = doStep()
                uploadStepResult(resultWrap)
            }
        } else {
            val resultWrap = doStep()
            uploadStepResult(resultWrap)
        }
    }

    private fun afterMetaUpload(
            task: UpOSTask?,
            metaPath: String
    ) {
        LogUtils.logInfo("encode Upload afterMetaUpload metaPath=$metaPath")
        // Callbacks are cleared before deleting, so the deleted task can't trigger more callbacks;
        // a null task skips both task calls and only removes the file.
        task?.clearUploadCallback()
        FileUtils.deleteQuietly(File(metaPath))
        task?.delete()
    }
}

/*
 * One instance is handed to every step of a chain, as UploadStepFactory does.
 */
package com.bilibili.upos.fileupload.callback

/**
 * 上传步骤向任务报告进度与结果。step：1 预上传，2 上传文件。
 */
interface IStepCallback {
  fun onProgress(progress: Float)
  fun onSuccess(step: Int, resultFile: String?)
  fun onFail(step: Int, errorCode: Int)
}

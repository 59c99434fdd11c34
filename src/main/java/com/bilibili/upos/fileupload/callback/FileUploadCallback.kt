/*
 * Listener contract for a file upload: start, progress, success with the upos_uri, failure with an
 * error code, or cancellation.
 */
package com.bilibili.upos.fileupload.callback

import com.bilibili.upos.fileupload.bean.FileUploadInfo

/**
 * 文件上传任务的回调，在主线程调用。progress 为百分比。
 */
interface FileUploadCallback {
  fun onStart(info: FileUploadInfo)
  fun onProgress(info: FileUploadInfo, progress: Float)
  fun onSuccess(info: FileUploadInfo, uposUri: String)
  fun onFail(info: FileUploadInfo?, errorCode: Int)
  fun onCancel(info: FileUploadInfo?)
}

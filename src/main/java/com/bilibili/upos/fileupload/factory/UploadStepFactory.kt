/*
 * Builds the upload chain: a PreUploadStep whose next step is a FilePutStep. Both share the same
 * FileUploadInfo and IStepCallback. The head is returned, so starting it begins with pre-upload.
 */
package com.bilibili.upos.fileupload.factory

import com.bilibili.upos.fileupload.bean.FileUploadInfo
import com.bilibili.upos.fileupload.callback.IStepCallback
import com.bilibili.upos.fileupload.step.FilePutStep
import com.bilibili.upos.fileupload.step.IUploadStep
import com.bilibili.upos.fileupload.step.PreUploadStep

object UploadStepFactory {

  /**
   * 预上传，然后上传文件。
   */
  fun createNormalUploadStep(info: FileUploadInfo, callback: IStepCallback): IUploadStep {
    val step = PreUploadStep(info, callback)
    step.setNextStep(FilePutStep(info, callback))
    return step
  }
}

/*
 * Steps form a singly linked chain through setNextStep and getNextStep.
 */
package com.bilibili.upos.fileupload.step

/**
 * 上传链中的一步
 */
interface IUploadStep {
  fun start()
  fun cancel()
  fun setNextStep(nextStep: IUploadStep?): IUploadStep?
  fun getNextStep(): IUploadStep?
}

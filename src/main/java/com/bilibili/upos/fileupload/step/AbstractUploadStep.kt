/*
 * Runs one upload step: start checks the file and network, sends the step's request with retries,
 * turns the result code into a task callback and tracker report, and on success starts the linked
 * next step on the same thread. Subclasses supply only the request and the response check. Steps
 * chain through setNextStep, and cancel walks the chain. Step 1, pre-upload, needs no URL; step 2,
 * merge, reports getUposUri().
 */
package com.bilibili.upos.fileupload.step

import android.text.TextUtils
import android.util.Log
import com.bilibili.base.connectivity.ConnectivityMonitor
import com.bilibili.upos.fileupload.bean.FileUploadInfo
import com.bilibili.upos.fileupload.callback.IStepCallback
import com.bilibili.upos.videoupload.UpOSTask
import com.bilibili.upos.videoupload.UploadError
import com.bilibili.upos.videoupload.internal.StepResultWrap
import com.bilibili.upos.videoupload.utils.LogUtils
import com.bilibili.upos.videoupload.utils.toReportCommonParams
import java.io.File
import java.io.IOException
import okhttp3.Call
import org.json.JSONException

abstract class AbstractUploadStep(fileUploadInfo: FileUploadInfo, step: Int,
    stepCallback: IStepCallback) : IUploadStep {

  @Volatile
  private var mCancelStep: Boolean = false
  private val mUploadInfo: FileUploadInfo
  private val mStep: Int
  private val mStepCallback: IStepCallback
  /**
   * Holds the latest attempt's call so cancelStep can abort it mid-request.
   */
  private var mCall: Call? = null
  private var mNextStep: IUploadStep? = null

  init {
    mUploadInfo = fileUploadInfo
    mStepCallback = stepCallback
    mStep = step
  }

  protected fun getUploadInfo(): FileUploadInfo {
    return mUploadInfo
  }

  /**
   * A failing preCheck has already reported its error, and the next step never starts.
   */
  override fun start() {
    LogUtils.logInfo("${Thread.currentThread().toString()} start step=$mStep")
    if (!preCheck()) {
      return
    }
    val stepResult = doStep()
    uploadStepResult(stepResult)
  }

  // step results: 0 success, 1 canceled, 3 no net, 4 invalid file, 5 server error, 6 inner error
  private fun uploadStepResult(result: Int) {
    when (result) {
      StepResultWrap.SUCCESS -> {
        callbackSuccess(mStep)
        startNextStep()
      }
      StepResultWrap.CANCELED -> {
      }
      StepResultWrap.NO_NET -> {
        callbackError(UploadError.NO_NET)
      }
      StepResultWrap.INVALID_FILE -> {
        callbackError(UploadError.FILE_NOT_EXIST)
      }
      StepResultWrap.SERVER_ERROR -> {
        callbackError(UploadError.SERVER_FAIL)
      }
      StepResultWrap.INNER_ERROR -> {
        callbackError(UploadError.INNER_FAIL)
      }
      else -> {

      }
    }
  }

  private fun startNextStep() {
    mNextStep?.start()
  }

  /**
   * Up to 11 attempts, retryCount 0 to 10, with 300 ms pauses. HTTP failures and exceptions are
   * retried; a reply parseResponse rejects returns SERVER_ERROR at once. On the last attempt an
   * HTTP failure gives SERVER_ERROR and an exception INNER_ERROR.
   */
  private fun doStep(): Int {
    var retryCount = 0
    var isRetry = false
    do {
      if (retryCount != 0) {
        LogUtils.logError("Retry step=$mStep,retryCount=$retryCount,${mUploadInfo.getSimpleInfo()}")
      }

      // URLs rotate at retryCount 2, 4, 6, 8 and 10, so attempts 0–1 share one URL, 2–3 the next.
      val url: String? = if (mStep != 1) {
        if (mUploadInfo.isUploadUrlListEmpty()) {
          LogUtils.logError("Upload url is empty!!")
          return StepResultWrap.SERVER_ERROR
        }
        // switch to the next upload url on every second retry
        if (retryCount >= 2 && retryCount % 2 == 0) mUploadInfo.nextUploadUrl() else mUploadInfo.getUploadUrl()
      } else {
        null
      }

      // A null call is not retried.
      mCall = newStepCall(url)
      if (mCall == null) {
        return StepResultWrap.INNER_ERROR
      }

      // Checked after mCall is stored, so an earlier cancel stops the send and a later one reaches
      // the call through mCall.cancel().
      synchronized(this) {
        if (mCancelStep) {
          return StepResultWrap.CANCELED
        }
      }

      try {
        val response = mCall!!.execute()
        if (response.isSuccessful && response.body() != null) {
          val responseStr = response.body()!!.string()
          return if (parseResponse(responseStr)) {
            StepResultWrap.SUCCESS
          } else {
            StepResultWrap.SERVER_ERROR
          }
        }
        LogUtils.logError("Step =$mStep, server error!!!   code: ${response.code()} , msg: ${response.message()} ,${mUploadInfo.getSimpleInfo()}")
        response.body()?.close()
        if (retryCount == 10) {
          return StepResultWrap.SERVER_ERROR
        }
      } catch (e: IOException) {
        // Network loss is checked first, so a cancelled call on a dead network reports NO_NET.
        if (!ConnectivityMonitor.getInstance().isNetworkActive) {
          LogUtils.logError("No net during step $mStep")
          return StepResultWrap.NO_NET
        }
        if (mCall?.isCanceled == true) {
          LogUtils.logError("Step $mStep is canceled")
          return StepResultWrap.CANCELED
        }
        LogUtils.logError("Step $mStep,${mUploadInfo.getSimpleInfo()} , ioexception: ${Log.getStackTraceString(
            e)}")
        isRetry = true
      } catch (e: IllegalStateException) {
        isRetry = true
      } catch (e: JSONException) {
        LogUtils.logError("Step $mStep, parse response data exception: ${Log.getStackTraceString(
            e)}, ${mUploadInfo.getSimpleInfo()}")
        isRetry = true
      } catch (e: Exception) {
        LogUtils.logError("Step $mStep exception: ${Log.getStackTraceString(e)}")
        isRetry = true
      }
      // Reached at retryCount 10 only after an exception, since an HTTP failure there already
      // returned.
      if (isRetry && retryCount == 10) {
        return StepResultWrap.INNER_ERROR
      }
      try {
        Thread.sleep(300L)
      } catch (e: InterruptedException) {
        e.printStackTrace()
      }

    } while (++retryCount <= 10)
    return StepResultWrap.INNER_ERROR
  }

  /**
   * Cancelling during step 1 also flags step 2, and step 1's CANCELED result never starts it.
   */
  override fun cancel() {
    if (mCancelStep) {
      return
    }
    cancelStep()
    cancelNextStep()
  }

  private fun cancelNextStep() {
    getNextStep()?.cancel()
  }

  private fun cancelStep() {
    mCancelStep = true
    mCall?.cancel()
  }

  protected abstract fun newStepCall(url: String?): Call?

  @Throws(JSONException::class)
  protected abstract fun parseResponse(jsonData: String): Boolean


  /**
   * All file problems map to FILE_NOT_EXIST.
   */
  private fun preCheck(): Boolean {
    if (TextUtils.isEmpty(mUploadInfo.filePath)) {
      LogUtils.logError("Upload preCheck:filePath.isEmpty！！！")
      callbackError(UploadError.FILE_NOT_EXIST)
      return false
    } else {
      val file = File(mUploadInfo.filePath!!)
      if (!file.exists()) {
        LogUtils.logError("Upload preCheck:！file.exists！！！")
        callbackError(UploadError.FILE_NOT_EXIST)
        return false
      } else if (mUploadInfo.fileSize == 0L) {
        LogUtils.logError("Upload preCheck:fileSize = 0！！！")
        callbackError(UploadError.FILE_NOT_EXIST)
        return false
      }
      if (!ConnectivityMonitor.getInstance().isNetworkActive) {
        LogUtils.logError("Upload preCheck: no net!!!")
        callbackError(UploadError.NO_NET)
        return false
      }
      return true
    }
  }


  override fun setNextStep(nextStep: IUploadStep?): IUploadStep? {
    mNextStep = nextStep
    return nextStep
  }

  override fun getNextStep(): IUploadStep? {
    return mNextStep
  }

  /**
   * Tells the task first, then reports result 0 with the code for steps 1 and 2 only.
   */
  private fun callbackError(errorCode: Int) {
    mStepCallback.onFail(mStep, errorCode)

    val reportParams = mUploadInfo.toReportCommonParams(0, errorCode)
    when (mStep) {
      1 -> {
        UpOSTask.forwardTracker.onPreUpload(reportParams)
      }
      2 -> {
        UpOSTask.forwardTracker.onMerge(reportParams)
      }
      else -> {

      }
    }
  }

  /**
   * Step 1 sets progress to 10 and sends an empty result; step 2 sends getUposUri(), which the
   * task treats as the upload result.
   */
  private fun callbackSuccess(step: Int) {
    val reportParams = mUploadInfo.toReportCommonParams(1, UploadError.NONE)

    when (step) {
      1 -> {
        callbackProgress(10.0f)
        mStepCallback.onSuccess(step, "")
        UpOSTask.forwardTracker.onPreUpload(reportParams)
      }
      2 -> {
        mStepCallback.onSuccess(step, mUploadInfo.getUposUri())
        UpOSTask.forwardTracker.onMerge(reportParams)
      }
      else -> {
        LogUtils.logError("callbackSuccess error unknown step =" + step)
      }
    }
  }

  protected fun callbackProgress(progress: Float) {
    mStepCallback.onProgress(progress)
  }
}

/*
 * Runs one file upload and relays its outcome to registered listeners on the main thread. Builder
 * checks its inputs, the task derives a FileUploadInfo from them, and runTask starts a step chain
 * from UploadStepFactory, which reports back through the IStepCallback overrides here. Every
 * listener notification is posted to the main looper and runs under the task's own lock, the same
 * monitor the callback-list methods use. Fail, cancel and merge success are terminal: each clears
 * the listeners and tells FileUploadManager to finish this task.
 */
package com.bilibili.upos.fileupload

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import com.bilibili.upos.fileupload.bean.FileUploadInfo
import com.bilibili.upos.fileupload.callback.FileUploadCallback
import com.bilibili.upos.fileupload.callback.IStepCallback
import com.bilibili.upos.fileupload.factory.UploadStepFactory
import com.bilibili.upos.fileupload.step.IUploadStep
import com.bilibili.upos.videoupload.UploadError
import com.bilibili.upos.videoupload.UploadProvider
import com.bilibili.upos.videoupload.utils.LogUtils
import com.bilibili.upos.videoupload.utils.UploadUtils

class FileUploadTask private constructor(builder: Builder) : IStepCallback {

  /**
   * Property initializers run before the init block, so this reads builder directly; it is null
   * only for an empty path, which build() already rejects.
   */
  val fileUploadInfo: FileUploadInfo? = createUploadInfo(builder)
  private val mCallbacks = ArrayList<FileUploadCallback>()
  private val mBuilder: Builder
  private var startTime: Long = 0
  /**
   * Starts equal to startTime and moves to the moment step 1 reports success.
   */
  private var lastStartTime: Long = 0
  private val mMainHandler: Handler = Handler(Looper.getMainLooper())
  private var mUploadStep: IUploadStep? = null


  init {
    mBuilder = builder
  }

  /**
   * With no upload info the failure is reported as step 1 with FILE_NOT_EXIST, and listeners
   * receive a null info.
   */
  fun runTask() {
    startTime = SystemClock.elapsedRealtime()
    lastStartTime = startTime
    // step 1 (pre-upload), error 2 (invalid file)
    fileUploadInfo?.let {
      runTaskImpl(it)
    } ?: callbackUploadFail(fileUploadInfo, 1,
        UploadError.FILE_NOT_EXIST)
  }

  /**
   * start() runs on the calling thread, so any blocking work the step does happens there, while
   * onStart is only queued for the main looper.
   */
  private fun runTaskImpl(fileUploadInfo: FileUploadInfo) {
    callbackUploadStart(fileUploadInfo)
    mUploadStep = UploadStepFactory.createNormalUploadStep(fileUploadInfo, this)
    mUploadStep!!.start()
  }

  /**
   * Handler posts run in order, so events the steps posted earlier still reach listeners before
   * onCancel; anything posted later finds an empty list.
   */
  fun cancelTask() {
    mUploadStep?.cancel()
    callbackUploadCancel(fileUploadInfo)
  }

  /**
   * Size and name are read from disk once, here.
   */
  private fun createUploadInfo(builder: Builder): FileUploadInfo? {
    if (!TextUtils.isEmpty(builder.getFilePath())) {
      val fileUploadInfo = FileUploadInfo()
      fileUploadInfo.filePath = builder.getFilePath()
      fileUploadInfo.profile = builder.getProfile()
      fileUploadInfo.fileSize = UploadUtils.getFileLength(builder.getFilePath())
      fileUploadInfo.fileName = UploadUtils.getFileName(builder.getFilePath())
      fileUploadInfo.taskId = fileUploadInfo.generateId()
      fileUploadInfo.provider = builder.uploadProvider
      return fileUploadInfo
    } else {
      return null
    }
  }

  @Synchronized
  fun addUploadCallback(uploadCallback: FileUploadCallback) {
    // A listener already present, judged by equals, is not added again, so it is notified once.
    if (!mCallbacks.contains(uploadCallback)) {
      mCallbacks.add(uploadCallback)
    }
  }

  @Synchronized
  fun removeUploadCallback(uploadCallback: FileUploadCallback) {
    mCallbacks.remove(uploadCallback)
  }

  @Synchronized
  private fun clearCallbacks() {
    mCallbacks.clear()
  }

  override fun onProgress(progress: Float) {
    fileUploadInfo?.let {
      callbackUploadProgress(fileUploadInfo, progress)
    }
  }

  /**
   * Only step 2, the merge, yields a result; an empty result string becomes INNER_FAIL. Step 1
   * succeeds with an empty string and ends in the log branch.
   */
  override fun onSuccess(step: Int, resultFile: String?) {
    callbackUploadSuccessForReport(step, fileUploadInfo)
    when (step) {
      // merge step
      2 -> {
        fileUploadInfo?.let {
          if (TextUtils.isEmpty(resultFile)) {
            callbackUploadFail(fileUploadInfo, step,
                UploadError.INNER_FAIL)
          } else {
            callbackUploadSuccess(step, fileUploadInfo, resultFile!!)
          }
        }
      }
      else -> {
        LogUtils.logError("onSuccess step=$step")
      }
    }
  }

  override fun onFail(step: Int, errorCode: Int) {
    fileUploadInfo?.let {
      callbackUploadFail(it, step, errorCode)
    }
  }

  private fun callbackUploadStart(fileUploadInfo: FileUploadInfo) {
    mMainHandler.post {
      synchronized(this) {
        // Iterating a copy lets a listener remove itself during its callback; the lock is
        // reentrant, so that removal does not block.
        mCallbacks.toList().forEach {
          it.onStart(fileUploadInfo)
        }
      }
    }
  }

  private fun callbackUploadFail(fileUploadInfo: FileUploadInfo?, step: Int,
      errorCode: Int) {
    mMainHandler.post {
      synchronized(this) {
        mCallbacks.toList().forEach {
          it.onFail(fileUploadInfo, errorCode)
        }
        clearCallbacks()
        // cosTime counts from runTask, e.g. started at 5000 ms and failing at 8200 ms logs 3200.
        LogUtils.logInfo("reportFileUploadResult stepString=${getStepString(step)},errorMsg=${getErrorMsg(
            errorCode)},cosTime=${SystemClock.elapsedRealtime() - startTime}")
        FileUploadManager.getInstance().finishTask(this)
      }
    }
  }

  private fun callbackUploadProgress(fileUploadInfo: FileUploadInfo, progress: Float) {
    mMainHandler.post {
      synchronized(this) {
        mCallbacks.toList().forEach {
          it.onProgress(fileUploadInfo, progress)
        }
      }
    }
  }

  private fun callbackUploadCancel(fileUploadInfo: FileUploadInfo?) {
    mMainHandler.post {
      synchronized(this) {
        mCallbacks.toList().forEach {
          it.onCancel(fileUploadInfo)
        }
        clearCallbacks()
        LogUtils.logInfo("callbackUploadCancel stepString=0,errorMsg=cancel,cosTime=${SystemClock.elapsedRealtime() - startTime}")
        FileUploadManager.getInstance().finishTask(this)
      }
    }
  }

  private fun callbackUploadSuccess(step: Int, fileUploadInfo: FileUploadInfo,
      resultFile: String) {
    mMainHandler.post {
      synchronized(this) {
        mCallbacks.toList().forEach {
          it.onSuccess(fileUploadInfo, resultFile)
        }
        clearCallbacks()
        getStepString(step)
        LogUtils.logInfo("callbackUploadSuccess time=${SystemClock.elapsedRealtime() - startTime},$startTime,${SystemClock.elapsedRealtime()}")
        FileUploadManager.getInstance().finishTask(this)
      }
    }
  }

  private fun callbackUploadSuccessForReport(step: Int, fileUploadInfo: FileUploadInfo?) {
    getStepString(step)
    SystemClock.elapsedRealtime()
    if (step == 1) {
      lastStartTime = SystemClock.elapsedRealtime()
    }
  }

  /**
   * Every step but 1 is labelled file_put, including merge step 2.
   */
  private fun getStepString(step: Int): String {
    return when (step) {
      1 -> {
        "pre_upload"
      }
      else -> {
        "file_put"
      }
    }
  }

  private fun getErrorMsg(errorCode: Int): String {
    return when (errorCode) {
      UploadError.NO_NET -> {
        "no_net"
      }
      UploadError.FILE_NOT_EXIST -> {
        "file_not_exist"
      }
      UploadError.SERVER_FAIL -> {
        "server_fail"
      }
      UploadError.INNER_FAIL -> {
        "inner_fail"
      }
      else -> {
        ""
      }
    }

  }

  class Builder {
    private var mProfile: String = ""

    fun getProfile(): String {
      return mProfile
    }

    private var mFilePath: String = ""
    fun getFilePath(): String {
      return mFilePath
    }

    var uploadProvider: UploadProvider? = null


    fun setFilePath(filePath: String): Builder {
      mFilePath = filePath
      return this
    }

    fun setProfile(profile: String): Builder {
      mProfile = profile
      return this
    }

    fun setUploadProvider(uploadProvider: UploadProvider): Builder {
      this.uploadProvider = uploadProvider
      return this
    }


    /**
     * Returns null instead of throwing when profile, path or provider is missing.
     */
    fun build(): FileUploadTask? {
      return if (!TextUtils.isEmpty(mProfile)
          && !TextUtils.isEmpty(mFilePath)
          && uploadProvider != null) {
        FileUploadTask(this)
      } else {
        null
      }
    }
  }

}

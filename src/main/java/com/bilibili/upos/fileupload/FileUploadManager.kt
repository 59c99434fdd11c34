/*
 * Process-wide singleton that keeps running FileUploadTask objects in mTasks between startTask and
 * finishTask. Access to the set is synchronized on the set itself.
 */
package com.bilibili.upos.fileupload

/**
 * 持有进行中的文件上传任务：startTask 在 provider 的线程池中执行任务，任务结束时经 finishTask 移除。
 */
class FileUploadManager private constructor() {

  private val mTasks = HashSet<FileUploadTask>()

  fun startTask(task: FileUploadTask) {
    synchronized(mTasks) {
      mTasks.add(task)
    }
    val executor = task.fileUploadInfo?.provider?.threadPoolExecutor()
    // With no provider or no executor, the task runs on the calling thread before startTask
    // returns.
    if (executor != null) executor.execute { task.runTask() } else task.runTask()
  }

  fun finishTask(task: FileUploadTask) {
    synchronized(mTasks) {
      mTasks.remove(task)
    }
  }

  companion object {
    private val sInstance = FileUploadManager()

    @JvmStatic
    fun getInstance(): FileUploadManager = sInstance
  }
}

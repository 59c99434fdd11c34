/*
 * Mutable state of one upload. PreUploadStep fills it through setPreUploadResult, and FilePutStep
 * reads it through getUploadUrl and putQuery. nextUploadUrl rotates among the returned addresses.
 */
package com.bilibili.upos.fileupload.bean

import com.bilibili.upos.videoupload.UploadProvider

/**
 * 一次文件上传的信息：本地文件，以及预上传返回的 upos_uri、上传地址列表与 put 参数。
 */
class FileUploadInfo {
  var filePath: String? = null
  var profile: String = ""
  var fileSize: Long = 0
  var fileName: String = ""
  var taskId: String = ""
  var provider: UploadProvider? = null
  /** 预上传返回的参数，PUT 文件时附在上传地址后 */
  var putQuery: String = ""
  private var mUposUri: String? = null
  private var mUploadUrls: List<String> = emptyList()
  private var mUrlIndex = 0

  fun generateId(): String {
    // The hash of path plus size is printed unsigned, so a hash of -1 shows as 4294967295. A null
    // path is hashed as the text null.
    return "${System.currentTimeMillis()}_${(filePath + fileSize).hashCode().toUInt()}"
  }

  fun getSimpleInfo(): String {
    return "taskId=$taskId,fileName=$fileName,fileSize=$fileSize,profile=$profile,uploadUrl=${getUploadUrl()}"
  }

  /**
   * 预上传成功后记录 upos_uri 与上传地址列表（每个上传节点一个）。
   */
  fun setPreUploadResult(uposUri: String, uploadUrls: List<String>, putQuery: String) {
    mUposUri = uposUri
    mUploadUrls = uploadUrls
    // A new result restarts at the first URL.
    mUrlIndex = 0
    this.putQuery = putQuery
  }

  fun isUploadUrlListEmpty(): Boolean = mUploadUrls.isEmpty()

  fun getUploadUrl(): String? = mUploadUrls.getOrNull(mUrlIndex)

  /**
   * 换到下一个上传地址（循环）。
   */
  fun nextUploadUrl(): String? {
    if (mUploadUrls.isEmpty()) {
      return null
    }
    // Wraps around: with three URLs, index 2 moves to 0.
    mUrlIndex = (mUrlIndex + 1) % mUploadUrls.size
    return getUploadUrl()
  }

  fun getUposUri(): String? = mUposUri
}

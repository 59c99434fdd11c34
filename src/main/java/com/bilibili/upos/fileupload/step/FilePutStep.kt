/*
 * Streams the file at filePath as an OkHttp PUT body to the URL it is given, with putQuery
 * appended as the query string when set. A JSON reply with OK equal to 1 counts as success.
 */
package com.bilibili.upos.fileupload.step

import com.bilibili.upos.fileupload.bean.FileUploadInfo
import com.bilibili.upos.fileupload.callback.IStepCallback
import com.bilibili.upos.videoupload.utils.UploadUtils
import java.io.File
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import org.json.JSONObject

/**
 * step 2：把整个文件 PUT 到上传地址，进度从 10% 到 100%。
 */
class FilePutStep(fileUploadInfo: FileUploadInfo, stepCallback: IStepCallback) :
    AbstractUploadStep(fileUploadInfo, 2, stepCallback) {

  override fun newStepCall(url: String?): Call? {
    val info = getUploadInfo()
    // With no file path, no call is made.
    val file = File(info.filePath ?: return null)
    val body = object : RequestBody() {
      override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")

      override fun contentLength(): Long = file.length()

      override fun writeTo(sink: BufferedSink) {
        // Total is at least 1, so an empty file cannot divide by zero. Example: 50 MB written of
        // 100 MB reports 10 + 90 × 0.5 = 55.
        val total = file.length().coerceAtLeast(1)
        var written = 0L
        val buffer = ByteArray(64 * 1024)
        file.inputStream().use { input ->
          while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            sink.write(buffer, 0, n)
            written += n
            callbackProgress(10f + 90f * written / total)
          }
        }
      }
    }
    // An empty putQuery, as when the pre-upload reply had no put_query, leaves the URL unchanged.
    val target = if (info.putQuery.isEmpty()) url else "$url?${info.putQuery}"
    return UploadUtils.httpClient().newCall(Request.Builder().url(target ?: return null).put(body).build())
  }

  override fun parseResponse(jsonData: String): Boolean {
    return JSONObject(jsonData).optInt("OK") == 1
  }
}

/*
 * Asks the pre-upload endpoint about the file by name, size and profile. It then stores the
 * returned upos_uri, upload URLs and put_query in the shared FileUploadInfo for FilePutStep.
 */
package com.bilibili.upos.fileupload.step

import com.bilibili.upos.fileupload.bean.FileUploadInfo
import com.bilibili.upos.fileupload.callback.IStepCallback
import com.bilibili.upos.videoupload.utils.UploadUtils
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.Request
import org.json.JSONObject

/**
 * step 1：预上传，取得 upos_uri、上传节点与 put 参数。
 */
class PreUploadStep(fileUploadInfo: FileUploadInfo, stepCallback: IStepCallback) :
    AbstractUploadStep(fileUploadInfo, 1, stepCallback) {

  override fun newStepCall(url: String?): Call? {
    val info = getUploadInfo()
    // A pre-upload URL that does not parse yields no call.
    val httpUrl = HttpUrl.parse(UploadUtils.getPreuploadUrl()) ?: return null
    val request = Request.Builder().url(httpUrl.newBuilder()
        .addQueryParameter("name", info.fileName)
        .addQueryParameter("size", info.fileSize.toString())
        .addQueryParameter("profile", info.profile)
        .build()).get().build()
    return UploadUtils.httpClient().newCall(request)
  }

  override fun parseResponse(jsonData: String): Boolean {
    val json = JSONObject(jsonData)
    if (json.optInt("OK") != 1) {
      return false
    }
    // getString and getJSONArray throw JSONException when a field is missing, rather than
    // returning false.
    val uposUri = json.getString("upos_uri")
    val path = uposUri.removePrefix("upos://")
    val endpoints = json.getJSONArray("endpoints")
    val urls = (0 until endpoints.length()).map { "${endpoints.getString(it)}/$path" }
    getUploadInfo().setPreUploadResult(uposUri, urls, json.optString("put_query"))
    return true
  }
}

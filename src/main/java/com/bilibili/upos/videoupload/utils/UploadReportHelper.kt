/*
 * Builds string-keyed report maps for each upload stage: pre-upload, init, chunk, merge and
 * delete. Every stage builder first calls toReportCommonParams on the UploadTaskInfo for task id,
 * free-traffic flag, status and error text, then adds its own keys. FileUploadInfo has its own
 * common builder. Each call returns a new HashMap, so the caller owns it and may add more keys.
 */
package com.bilibili.upos.videoupload.utils

import android.text.TextUtils
import com.bilibili.upos.fileupload.bean.FileUploadInfo
import com.bilibili.upos.videoupload.UploadError
import com.bilibili.upos.videoupload.UploadTaskInfo

/**
 * 公共参数列表
 */
fun UploadTaskInfo.toReportCommonParams(status: Int, error: Int, errorMessage: String = ""): HashMap<String, String> {
    val params = HashMap<String, String>()
    params["task_id"] = id.toString()
    // The value is "1" when the provider reports free data, else "0".
    params["is_free_trafic"] = if (uploadProvider.isFreeData()) "1" else "0"
    params["status"] = status.toString()
    // With the default empty errorMessage the value still ends in ", ", e.g. message "X" gives "X,
    // ".
    params["error_msg"] = UploadError.Message.toString(error) + ", $errorMessage"
    // Both meta keys are added only for a non-empty metaProfile; meta_url is then written even if
    // it is empty.
    if (!TextUtils.isEmpty(metaProfile)) {
        params["meta_profile"] = metaProfile
        params["meta_url"] = metaUrl
    }
    return params
}

/**
 * 公共参数列表
 */
fun FileUploadInfo.toReportCommonParams(status: Int, error: Int): HashMap<String, String> {
    val params = HashMap<String, String>()
    params["task_id"] = taskId
    // A null provider counts as not free and gives "0".
    params["is_free_trafic"] = if (provider?.isFreeData() == true) "1" else "0"
    params["status"] = status.toString()
    // Unlike the task version, no extra text or separator is appended.
    params["error_msg"] = UploadError.Message.toString(error)
    params["put_query"] = putQuery
    return params
}

fun UploadTaskInfo.toReportPreUploadParams(
    status: Int,
    error: Int
): HashMap<String, String> {
    // The default empty errorMessage is used, so error_msg ends in ", ".
    val params = toReportCommonParams(status, error)
    params["upos_uri"] = uposUri
    params["biz_id"] = bizId
    params["endpoints"] = endpointString
    params["chunk_size"] = chunkSize.toString()
    params["threads"] = threads.toString()
    params["profile"] = profile
    params["size"] = fileLength.toString()
    return params
}

fun UploadTaskInfo.toReportPreUploadParams(
    status: Int,
    error: Int,
    errorMessage: String
): HashMap<String, String> {
    // Writes the same keys as the overload above; only the error_msg suffix differs.
    val params = toReportCommonParams(status, error, errorMessage)
    params["upos_uri"] = uposUri
    params["biz_id"] = bizId
    params["endpoints"] = endpointString
    params["chunk_size"] = chunkSize.toString()
    params["threads"] = threads.toString()
    params["profile"] = profile
    params["size"] = fileLength.toString()
    return params
}

fun UploadTaskInfo.toReportInitParams(
        status: Int,
        error: Int) : HashMap<String, String> {
    val params = toReportCommonParams(status, error)
    params["upload_id"] = uploadId
    params["key"] = key
    params["bucket"] = bucket
    return params
}

/**
 * A two-argument call resolves to the overload above, because Kotlin prefers the candidate that
 * needs no default values.
 */
fun UploadTaskInfo.toReportInitParams(
        status: Int,
        error: Int,
        errorMessage: String = "") : HashMap<String, String> {
    val params = toReportCommonParams(status, error,errorMessage)
    params["upload_id"] = uploadId
    params["key"] = key
    params["bucket"] = bucket
    return params
}

fun UploadTaskInfo.toReportChunkParams(
        partNumber: Int,
        sessionId: Int,
        chunkLength: Long,
        status: Int,
        error: Int,
): HashMap<String, String> {
    // The chunk report carries no upload_id; numbers are stored as decimal text.
    val params = toReportCommonParams(status, error)
    params["part_num"] = partNumber.toString()
    params["chunk_length"] = chunkLength.toString()
    params["session_id"] = sessionId.toString()
    return params
}

fun UploadTaskInfo.toReportMergeParams(
    status: Int,
    error: Int,
    errorMessage: String = ""
): HashMap<String, String> {
    val params = toReportCommonParams(status, error, errorMessage)
    params["bucket"] = bucket
    // etag is filled from fileLength as decimal text.
    params["etag"] = fileLength.toString()
    params["key"] = key
    params["from"] = from
    return params
}

fun UploadTaskInfo.toReportDeleteParams(
        status: Int,
        error: Int,
): HashMap<String, String> {
    // Adds only upload_id to the common keys.
    val params = toReportCommonParams(status, error)
    params["upload_id"] = uploadId
    return params
}

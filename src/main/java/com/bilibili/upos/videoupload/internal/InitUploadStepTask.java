/*
 * Sends a POST with an empty body to the task's upload URL, with uploads and output=json query
 * parameters. On an accepted reply it stores upload_id, key and bucket in the task info for the
 * chunk and merge steps. An upload URL that cannot be parsed fails the step as INNER_ERROR.
 */
package com.bilibili.upos.videoupload.internal;

import android.content.Context;

import com.bilibili.upos.videoupload.UploadTaskInfo;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * step 2：在上传节点上初始化分片上传，取得 upload_id、key、bucket。
 */
public class InitUploadStepTask extends BaseStepTask {

    public InitUploadStepTask(Context context, UploadTaskInfo taskInfo) {
        super(context, taskInfo);
    }

    @Override
    public StepResultWrap doStep() {
        HttpUrl url = HttpUrl.parse(mTaskInfo.getUploadUrl());
        if (url == null) {
            return new StepResultWrap(StepResultWrap.INNER_ERROR);
        }
        // A null value makes OkHttp add uploads as a bare flag with no equals sign.
        url = url.newBuilder().addQueryParameter("uploads", null).addQueryParameter("output", "json").build();
        return requestJson(new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build(), json -> {
            // upload_id is read with getString, so a missing value fails the step. key and bucket
            // fall back to empty strings.
            mTaskInfo.setUploadId(json.getString("upload_id"));
            mTaskInfo.setKey(json.optString("key"));
            mTaskInfo.setBucket(json.optString("bucket"));
        });
    }
}

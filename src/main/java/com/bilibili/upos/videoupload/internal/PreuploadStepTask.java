/*
 * Queries the preupload endpoint, whose address comes from a system property, with the file name,
 * size, profile and source. It copies the returned endpoints, upos_uri, biz_id, chunk size and
 * thread count into the task info for the later steps. Success or failure is reported to
 * UpOSTask.forwardTracker before the result is returned.
 */
package com.bilibili.upos.videoupload.internal;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.upos.videoupload.UpOSTask;
import com.bilibili.upos.videoupload.UploadTaskInfo;
import com.bilibili.upos.videoupload.utils.UploadReportHelperKt;
import com.bilibili.upos.videoupload.utils.UploadUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * step 1：预上传，取得 upos_uri、上传节点、分片大小与并发数。
 */
public class PreuploadStepTask extends BaseStepTask {

    public PreuploadStepTask(Context context, UploadTaskInfo taskInfo) {
        super(context, taskInfo);
    }

    @Override
    public StepResultWrap doStep() {
        HttpUrl base = HttpUrl.parse(UploadUtils.getPreuploadUrl());
        StepResultWrap result;
        // If the property is unset or not a valid URL, parse returns null and the step fails as
        // INNER_ERROR, which is still reported.
        if (base == null) {
            result = new StepResultWrap(StepResultWrap.INNER_ERROR);
        } else {
            HttpUrl.Builder url = base.newBuilder()
                    .addQueryParameter("name", mTaskInfo.getFileName())
                    .addQueryParameter("size", String.valueOf(mTaskInfo.getFileLength()))
                    .addQueryParameter("profile", mTaskInfo.getProfile())
                    .addQueryParameter("r", mTaskInfo.getFrom());
            // meta_upos_uri is sent only when the task has a meta URL. Ordinary tasks leave it
            // out.
            if (!TextUtils.isEmpty(mTaskInfo.getMetaUrl())) {
                url.addQueryParameter("meta_upos_uri", mTaskInfo.getMetaUrl());
            }
            result = requestJson(new Request.Builder().url(url.build()).get().build(), json -> {
                // endpoints, upos_uri and chunk_size are required, and a missing one throws inside
                // the reader so the step becomes SERVER_ERROR. biz_id defaults to an empty string
                // and threads defaults to 1.
                JSONArray array = json.getJSONArray("endpoints");
                List<String> endpoints = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    endpoints.add(array.getString(i));
                }
                mTaskInfo.setEndpoints(endpoints);
                mTaskInfo.setUposUri(json.getString("upos_uri"));
                mTaskInfo.setBizId(json.optString("biz_id"));
                mTaskInfo.setChunkSize(json.getInt("chunk_size"));
                mTaskInfo.setThreads(json.optInt("threads", 1));
            });
        }
        boolean ok = result.getCode() == StepResultWrap.SUCCESS;
        UpOSTask.forwardTracker.onPreUpload(UploadReportHelperKt.toReportPreUploadParams(mTaskInfo, ok ? 1 : 0, result.toUploadError()));
        return result;
    }
}

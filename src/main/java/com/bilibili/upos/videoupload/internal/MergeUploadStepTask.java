/*
 * Asks the upload node to join the uploaded parts. It posts a JSON list of part numbers to the
 * upload URL, tagged with the file name, profile, upload id and biz id. Whatever the outcome, it
 * then reports to UpOSTask.forwardTracker and returns the result. The reply only has to carry
 * OK=1, because the reader lambda reads nothing from it.
 */
package com.bilibili.upos.videoupload.internal;

import android.content.Context;

import com.bilibili.upos.videoupload.UpOSTask;
import com.bilibili.upos.videoupload.UploadTaskInfo;
import com.bilibili.upos.videoupload.utils.UploadReportHelperKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * step 4：合并所有分片。
 */
public class MergeUploadStepTask extends BaseStepTask {

    public MergeUploadStepTask(Context context, UploadTaskInfo taskInfo) {
        super(context, taskInfo);
    }

    @Override
    public StepResultWrap doStep() {
        HttpUrl url = HttpUrl.parse(mTaskInfo.getUploadUrl());
        StepResultWrap result;
        // An unparsable upload URL skips the request but is still reported to the tracker below as
        // a failure.
        if (url == null) {
            result = new StepResultWrap(StepResultWrap.INNER_ERROR);
        } else {
            url = url.newBuilder()
                    .addQueryParameter("output", "json")
                    .addQueryParameter("name", mTaskInfo.getFileName())
                    .addQueryParameter("profile", mTaskInfo.getProfile())
                    .addQueryParameter("uploadId", mTaskInfo.getUploadId())
                    .addQueryParameter("biz_id", mTaskInfo.getBizId())
                    .build();
            result = requestJson(new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse("application/json"), parts().toString())).build(), json -> {
            });
        }
        boolean ok = result.getCode() == StepResultWrap.SUCCESS;
        // Success is reported as 1 and failure as 0. toUploadError gives NONE for SUCCESS, so a
        // success report carries no error code.
        UpOSTask.forwardTracker.onMerge(UploadReportHelperKt.toReportMergeParams(mTaskInfo, ok ? 1 : 0, result.toUploadError(), ""));
        return result;
    }

    private JSONObject parts() {
        JSONArray parts = new JSONArray();
        List<Integer> chunks = mTaskInfo.getChunkList();
        try {
            // Part numbers run from 1 to the chunk list size, matching partNumber = chunk + 1 in
            // the chunk step. For example, 3 chunks give parts 1, 2 and 3. Only the size of the
            // list matters here, not its order.
            for (int i = 1; i <= chunks.size(); i++) {
                parts.put(new JSONObject().put("partNumber", i).put("eTag", "etag"));
            }
            return new JSONObject().put("parts", parts);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so a failure here escapes doStep
            // instead of becoming a step result.
            throw new IllegalStateException(e);
        }
    }
}

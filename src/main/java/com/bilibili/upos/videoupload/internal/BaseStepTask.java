/*
 * Holds the shared steps of an upload stage: preCheck checks the file and network first,
 * delegateDoStep runs the subclass's doStep, and uploadStepResult passes any non-PENDING result to
 * the registered ResultListener. When preCheck finds a problem it writes STATUS_FAIL plus an error
 * code into the shared UploadTaskInfo, so every step of the same task sees that status. Subclasses
 * make one blocking HTTP call through requestJson and copy fields from the accepted JSON reply
 * into the task info through a JsonReader lambda.
 */
package com.bilibili.upos.videoupload.internal;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.base.connectivity.ConnectivityMonitor;
import com.bilibili.upos.videoupload.UploadError;
import com.bilibili.upos.videoupload.UploadTaskInfo;
import com.bilibili.upos.videoupload.utils.LogUtils;
import com.bilibili.upos.videoupload.utils.UploadUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 步骤的公共部分：检查、执行、上报结果，以及一次 JSON 请求。
 */
public abstract class BaseStepTask implements IStepTask {

    protected final Context mContext;
    protected final UploadTaskInfo mTaskInfo;
    /**
     * Volatile because setResultListener and uploadStepResult may run on different threads.
     * uploadStepResult reads it once into a local, so a concurrent reset cannot null it between
     * the check and the call.
     */
    private volatile ResultListener mListener;

    public BaseStepTask(Context context, UploadTaskInfo taskInfo) {
        mContext = context;
        mTaskInfo = taskInfo;
    }

    /**
     * 路径为空、文件不存在、或 step 2 之后文件长度为 0 返回 2；无网络返回 1。
     */
    @Override
    public int preCheck() {
        // An empty path returns FILE_NOT_EXIST without changing the task status. The checks below
        // also mark the task as failed.
        if (TextUtils.isEmpty(mTaskInfo.getFilePath())) {
            LogUtils.logError("Upload preCheck: upload file path is null");
            return UploadError.FILE_NOT_EXIST;
        } else if (!new File(mTaskInfo.getFilePath()).exists()) {
            LogUtils.logError("Upload preCheck: upload file not exist: " + mTaskInfo.getFilePath());
            updateTaskStatus(UploadTaskInfo.STATUS_FAIL, UploadError.FILE_NOT_EXIST);
            return UploadError.FILE_NOT_EXIST;
        } else if (mTaskInfo.getCurrentStep() > STEP_INIT && mTaskInfo.getFileLength() == 0L) {
            LogUtils.logError("Upload preCheck: upload file length is 0");
            updateTaskStatus(UploadTaskInfo.STATUS_FAIL, UploadError.FILE_NOT_EXIST);
            return UploadError.FILE_NOT_EXIST;
        } else if (!ConnectivityMonitor.getInstance().isNetworkActive()) {
            LogUtils.logError("Upload preCheck: no net!!!");
            updateTaskStatus(UploadTaskInfo.STATUS_FAIL, UploadError.NO_NET);
            return UploadError.NO_NET;
        }
        return UploadError.NONE;
    }

    @Override
    public StepResultWrap delegateDoStep() {
        return doStep();
    }

    public abstract StepResultWrap doStep();

    public void updateTaskStatus(int status, int error) {
        mTaskInfo.setStatus(status);
        mTaskInfo.setError(error);
    }

    @Override
    public void uploadStepResult(StepResultWrap result) {
        ResultListener listener = mListener;
        // PENDING means the step will report again later, so it is dropped here. Every other code,
        // CANCELED included, reaches the listener when one is set.
        if (result.getCode() != StepResultWrap.PENDING && listener != null) {
            listener.onStepResult(result);
        }
    }

    @Override
    public void setResultListener(ResultListener listener) {
        mListener = listener;
    }

    /**
     * 执行请求；成功时回复须为 OK=1 的 JSON，交给 reader 读取。
     */
    protected StepResultWrap requestJson(Request request, JsonReader reader) {
        // execute() blocks the calling thread. Try-with-resources closes the response on every
        // return and catch path.
        try (Response response = UploadUtils.httpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                LogUtils.logError("step " + mTaskInfo.getCurrentStep() + " server error: " + response.code() + " " + response.message());
                return new StepResultWrap(StepResultWrap.SERVER_ERROR);
            }
            JSONObject json = new JSONObject(response.body().string());
            // optInt gives 0 when OK is missing, so a reply without the field counts as refused.
            if (json.optInt("OK") != 1) {
                LogUtils.logError("step " + mTaskInfo.getCurrentStep() + " refused: " + json);
                return new StepResultWrap(StepResultWrap.SERVER_ERROR);
            }
            // If the reader throws JSONException, for example on a missing required key, the catch
            // below returns SERVER_ERROR. Fields the reader already set before the throw stay set
            // on the task.
            reader.read(json);
            return new StepResultWrap(StepResultWrap.SUCCESS);
        } catch (IOException e) {
            LogUtils.logError("step " + mTaskInfo.getCurrentStep() + " io error: " + e);
            // An IO failure becomes NO_NET only if the monitor reports no active network at that
            // moment. Otherwise it is classed as SERVER_ERROR.
            return new StepResultWrap(ConnectivityMonitor.getInstance().isNetworkActive()
                    ? StepResultWrap.SERVER_ERROR : StepResultWrap.NO_NET);
        } catch (JSONException e) {
            LogUtils.logError("step " + mTaskInfo.getCurrentStep() + " bad response: " + e);
            return new StepResultWrap(StepResultWrap.SERVER_ERROR);
        }
    }

    /**
     * Copies fields from an accepted reply into the task. Throwing JSONException rejects the reply
     * as SERVER_ERROR.
     */
    protected interface JsonReader {
        void read(JSONObject json) throws JSONException;
    }
}

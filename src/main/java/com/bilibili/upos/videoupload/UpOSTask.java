/*
 * Drives an upload as numbered steps. start queues the pre-upload step. Each successful result
 * posts progress and queues the next number until the merge step, and any failure ends the chain.
 * Step objects come from the task info's StepTaskFactory, except the init step, which the
 * interceptor supplies when one is set. delete cuts off both further steps and further callbacks.
 */
package com.bilibili.upos.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bilibili.upos.videoupload.callback.UploadCallback;
import com.bilibili.upos.videoupload.callback.UploadTaskInterceptor;
import com.bilibili.upos.videoupload.internal.IStepTask;
import com.bilibili.upos.videoupload.internal.StepResultWrap;
import com.bilibili.upos.videoupload.utils.LogUtils;
import com.bilibili.upos.videoupload.utils.UploadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UpOS 上传任务：预上传、初始化、分片上传、合并四步依次在 provider 的线程池中执行，回调在主线程。
 */
public class UpOSTask {

    /**
     * 预上传与合并的埋点去向，宿主可替换；默认写日志。
     */
    public static ForwardTracker forwardTracker = new ForwardTracker() {
        @Override
        public void onPreUpload(HashMap<String, String> params) {
            LogUtils.logInfo("track preupload " + params);
        }

        @Override
        public void onMerge(HashMap<String, String> params) {
            LogUtils.logInfo("track merge " + params);
        }
    };

    /**
     * Progress posted after each step, indexed by step number. Example: a step numbered 3 reports
     * 90, and one numbered 4 reports 100.
     */
    private static final float[] STEP_PROGRESS = {0f, 10f, 20f, 90f, 100f};

    private final Context mContext;
    private final UploadTaskInfo mTaskInfo;
    private final UploadTaskInterceptor mInterceptor;
    /**
     * Copy-on-write, so the main thread can iterate while other threads add or clear without a
     * ConcurrentModificationException.
     */
    private final List<UploadCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because delete writes it on the caller's thread while pool threads read it.
     */
    private volatile boolean mDeleted;

    private UpOSTask(Builder builder) {
        mContext = builder.mContext;
        mInterceptor = builder.mInterceptor;
        // The file length is read once here; UploadTaskInfo keeps it until setFileLength changes
        // it.
        mTaskInfo = new UploadTaskInfo(builder.mFilePath, builder.mProfile, builder.mMetaProfile, builder.mProvider,
                UploadUtils.getFileLength(builder.mFilePath));
    }

    public void addUploadCallback(UploadCallback callback) {
        // Null and duplicate callbacks are ignored, so a listener added twice hears each event
        // once.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void clearUploadCallback() {
        mCallbacks.clear();
    }

    public void start() {
        // Status becomes uploading before the first step is queued.
        mTaskInfo.setStatus(UploadTaskInfo.STATUS_UPLOADING);
        runStep(IStepTask.STEP_PREUPLOAD);
    }

    /**
     * 停止任务：之后的步骤不再执行，也不再回调。
     */
    public void delete() {
        mDeleted = true;
        // Clearing the list also silences events already posted to the main thread but not yet
        // run, because post reads the list at delivery time.
        mCallbacks.clear();
    }

    private void runStep(final int step) {
        mTaskInfo.getUploadProvider().threadPoolExecutor().execute(() -> {
            // Deletion is checked when the job actually runs, so a step queued before delete never
            // starts.
            if (mDeleted) {
                return;
            }
            mTaskInfo.setCurrentStep(step);
            // The interceptor replaces only the init step's task. Other steps, and the init step
            // when there is no interceptor, come from the shared factory.
            IStepTask task = step == IStepTask.STEP_INIT && mInterceptor != null
                    ? mInterceptor.intercept(mContext, mTaskInfo)
                    : mTaskInfo.getStepTaskFactory().createStepTask(mContext, mTaskInfo, step);
            // The listener is set before the step runs, so onStepResult receives the outcome
            // tagged with this step number.
            task.setResultListener(result -> onStepResult(step, result));
            int check = task.preCheck();
            // A failed pre-check ends the task without running the step.
            if (check != UploadError.NONE) {
                fail(check);
                return;
            }
            task.uploadStepResult(task.delegateDoStep());
        });
    }

    private void onStepResult(int step, StepResultWrap result) {
        LogUtils.logInfo("task " + mTaskInfo.getId() + " step " + step + " result " + result.getCode());
        // Deleted tasks and cancelled steps stop silently, with no fail callback.
        if (mDeleted || result.getCode() == StepResultWrap.CANCELED) {
            return;
        }
        if (result.getCode() != StepResultWrap.SUCCESS) {
            fail(result.toUploadError());
            return;
        }
        // Progress is posted before the next step is queued.
        post(callback -> callback.onProgress(mTaskInfo, STEP_PROGRESS[step]));
        // Steps run in consecutive numbers up to STEP_MERGE; the merge result ends the task.
        if (step < IStepTask.STEP_MERGE) {
            runStep(step + 1);
        } else {
            mTaskInfo.setStatus(UploadTaskInfo.STATUS_SUCCESS);
            // The upos_uri is captured now, so the posted callback sees the value it had at
            // success.
            final String uposUri = mTaskInfo.getUposUri();
            post(callback -> callback.onSuccess(mTaskInfo, uposUri));
        }
    }

    private void fail(int error) {
        // Status and error are set before posting, so a callback that reads the task info sees the
        // failure.
        mTaskInfo.setStatus(UploadTaskInfo.STATUS_FAIL);
        mTaskInfo.setError(error);
        post(callback -> callback.onFail(mTaskInfo, error));
    }

    private void post(final Dispatch dispatch) {
        // Each event becomes one main-thread message that loops over the callbacks present when it
        // runs.
        mMainHandler.post(() -> {
            for (UploadCallback callback : mCallbacks) {
                dispatch.on(callback);
            }
        });
    }

    private interface Dispatch {
        void on(UploadCallback callback);
    }

    public interface ForwardTracker {
        void onPreUpload(HashMap<String, String> params);

        void onMerge(HashMap<String, String> params);
    }

    public static class Builder {
        private final Context mContext;
        private final String mFilePath;
        private String mProfile = "";
        /**
         * The meta profile is optional and stays empty unless set.
         */
        private String mMetaProfile = "";
        private UploadProvider mProvider;
        private UploadTaskInterceptor mInterceptor;

        public Builder(Context context, String filePath) {
            // Prefers the application context so the task holds no activity, and falls back to the
            // given context when that is null.
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mFilePath = filePath;
        }

        public Builder setProfile(String profile) {
            mProfile = profile;
            return this;
        }

        /**
         * 设置后先上传视频的 meta 文件（以此 profile），再上传视频。
         */
        public Builder setMetaProfile(String metaProfile) {
            mMetaProfile = metaProfile;
            return this;
        }

        public Builder setProvider(UploadProvider provider) {
            mProvider = provider;
            return this;
        }

        public Builder setTaskInterceptor(UploadTaskInterceptor interceptor) {
            mInterceptor = interceptor;
            return this;
        }

        /**
         * 文件路径、profile、provider 缺一则返回 null。
         */
        public UpOSTask build() {
            if (TextUtils.isEmpty(mFilePath) || TextUtils.isEmpty(mProfile) || mProvider == null) {
                return null;
            }
            return new UpOSTask(this);
        }
    }
}

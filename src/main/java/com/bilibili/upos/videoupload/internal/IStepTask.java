/*
 * Defines the contract of one upload step: the caller runs preCheck, then delegateDoStep, and the
 * step hands its outcome to the listener given to setResultListener. The numbered constants give
 * the order of the four steps.
 */
package com.bilibili.upos.videoupload.internal;

/**
 * UpOSTask 的一个步骤：1 预上传，2 初始化，3 分片上传，4 合并。
 */
public interface IStepTask {

    int STEP_PREUPLOAD = 1;
    int STEP_INIT = 2;
    int STEP_CHUNK = 3;
    int STEP_MERGE = 4;

    /**
     * @return 0 可以执行；否则为任务错误码（1 无网络，2 文件无效）
     */
    int preCheck();

    StepResultWrap delegateDoStep();

    /**
     * 上报步骤结果；PENDING 不上报。
     */
    void uploadStepResult(StepResultWrap result);

    void setResultListener(ResultListener listener);

    interface ResultListener {
        void onStepResult(StepResultWrap result);
    }
}

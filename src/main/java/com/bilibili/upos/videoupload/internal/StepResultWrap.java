/*
 * Wraps the immutable int result code of one step and maps failure codes onto the task-level
 * UploadError codes.
 */
package com.bilibili.upos.videoupload.internal;

import com.bilibili.upos.videoupload.UploadError;

/**
 * 一个步骤的结果码。
 */
public class StepResultWrap {

    public static final int SUCCESS = 0;
    public static final int CANCELED = 1;
    /** 结果稍后经 uploadStepResult 给出 */
    public static final int PENDING = 2;
    public static final int NO_NET = 3;
    public static final int INVALID_FILE = 4;
    public static final int SERVER_ERROR = 5;
    public static final int INNER_ERROR = 6;

    private final int mCode;

    public StepResultWrap(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * 失败结果对应的任务错误码：3→1 no_net，4→2 file_not_exist，5→3 server_fail，6→4 inner_fail。
     */
    public int toUploadError() {
        // SUCCESS, CANCELED and PENDING all fall through to the default, so a canceled step
        // carries error NONE.
        switch (mCode) {
            case NO_NET:
                return UploadError.NO_NET;
            case INVALID_FILE:
                return UploadError.FILE_NOT_EXIST;
            case SERVER_ERROR:
                return UploadError.SERVER_FAIL;
            case INNER_ERROR:
                return UploadError.INNER_FAIL;
            default:
                return UploadError.NONE;
        }
    }
}

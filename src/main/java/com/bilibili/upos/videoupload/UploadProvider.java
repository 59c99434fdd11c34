/*
 * UpOSTask calls threadPoolExecutor without a null check, while FileUploadManager falls back to
 * the caller's thread.
 */
package com.bilibili.upos.videoupload;

import java.util.concurrent.Executor;

/**
 * 宿主提供的上传环境：版本号、执行上传步骤的线程池、是否免流。
 */
public interface UploadProvider {

    int getVersionCode();

    Executor threadPoolExecutor();

    boolean isFreeData();
}

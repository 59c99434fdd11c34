/*
 * Callback contract for one download's lifecycle, with one method per task state, each given the
 * task id plus the progress figures that matter for that state.
 */
package com.calvalio.cobbler.download;

/**
 * @description: 下载状态观察者，由 {@link DownloadObserverManager} 在主线程回调
 */
public interface DownloadObserver {

    void onCreate(long taskId);

    void onReady(long taskId);

    /**
     * @param speed 下载速度 (字节/秒)
     */
    void onLoading(long taskId, long speed, long total, long loaded, int percent);

    void onPause(long taskId, long total, long loaded);

    void onFinish(long taskId, String dir, String fileName);

    void onCancel(long taskId);

    void onError(long taskId, String hintMsg, long total, long loaded);
}

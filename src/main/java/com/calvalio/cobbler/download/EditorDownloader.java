/*
 * Public entry point for downloads. It assigns ids, records tasks in TaskQueue and runs them on a
 * pool of three daemon threads, so at most three downloads transfer at once and the rest wait in
 * the pool's queue. Pause and cancel go through DownloadTask.stop, resume resubmits a paused task,
 * and removeTask drops a task from the registry.
 */
package com.calvalio.cobbler.download;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * @description: 下载器入口。任务状态通过 {@link DownloadObserverManager} 通知观察者
 */
public class EditorDownloader {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final AtomicLong sTaskIds = new AtomicLong();
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "cobbler-download");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * 新建并开始下载 url 到 dir/fileName
     *
     * @param observer 可为 null，之后再用 {@link DownloadObserverManager#registerObserver} 注册
     * @return 任务id
     */
    public static long download(String url, String dir, String fileName, DownloadObserver observer) {
        // Ids start at 1 and grow by one per call within the process.
        long taskId = sTaskIds.incrementAndGet();
        DownloadTask task = new DownloadTask(new DownloadTaskInfo(taskId, url, dir, fileName));
        TaskQueue.addTask(task);
        if (observer != null) {
            DownloadObserverManager.getInstance().registerObserver(taskId, observer);
        }
        // Announces the CREATE state before the task is handed to the pool.
        DownloadObserverManager.getInstance().notifyObservers(taskId);
        // 排在创建通知之后开始，观察者先收到 onCreate
        sMainHandler.post(() -> sExecutor.execute(task));
        return taskId;
    }

    public static void pause(long taskId) {
        DownloadTask task = TaskQueue.getTaskById(taskId);
        if (task != null) {
            task.stop(DownloadTaskInfo.STATE_PAUSE);
        }
    }

    /**
     * 继续已暂停的任务，从临时文件已有的长度续传
     */
    public static void resume(long taskId) {
        DownloadTask task = TaskQueue.getTaskById(taskId);
        // Only a task in PAUSE state restarts; setting READY first lets run() accept it, and the
        // temporary file's length becomes the resume offset.
        if (task != null && task.getTaskInfo().getDownloadState() == DownloadTaskInfo.STATE_PAUSE) {
            task.getTaskInfo().setDownloadState(DownloadTaskInfo.STATE_READY);
            sExecutor.execute(task);
        }
    }

    /**
     * @param deleteFile 是否删除临时文件
     */
    public static void cancel(long taskId, boolean deleteFile) {
        DownloadTask task = TaskQueue.getTaskById(taskId);
        if (task != null) {
            task.getTaskInfo().setDeleteFile(deleteFile);
            task.stop(DownloadTaskInfo.STATE_CANCEL);
        }
    }

    public static void removeTask(long taskId) {
        TaskQueue.removeTask(taskId);
    }
}

/*
 * Process-wide registry of download tasks keyed by id, backed by a concurrent map so worker
 * threads and callers can look up, add and remove entries without extra locking.
 */
package com.calvalio.cobbler.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: 未结束的下载任务，按任务id索引
 */
public class TaskQueue {

    private static final Map<Long, DownloadTask> sTasks = new ConcurrentHashMap<>();

    /**
     * @return 任务，id 未知时返回 null
     */
    public static DownloadTask getTaskById(long taskId) {
        return sTasks.get(taskId);
    }

    static void addTask(DownloadTask task) {
        sTasks.put(task.getTaskInfo().getTaskId(), task);
    }

    static DownloadTask removeTask(long taskId) {
        return sTasks.remove(taskId);
    }
}

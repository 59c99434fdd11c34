/*
 * Keeps a list of observers for each download task id and passes task state changes to them on the
 * Android main thread. The downloader calls notifyObservers, which looks the task up in TaskQueue
 * and posts a callback that reads the task's current state and calls the matching observer method.
 * For finished, cancelled and failed states it also asks EditorDownloader to drop the task.
 */
package com.calvalio.cobbler.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @description: 下载观察者管理类
 */
public class DownloadObserverManager {

    private static DownloadObserverManager sManager = new DownloadObserverManager();

    public static DownloadObserverManager getInstance() {
        return sManager;
    }

    /**
     * 每个任务会由多个观察者
     */
    private Map<Long, CopyOnWriteArrayList<DownloadObserver>> mTaskObservers = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so every notification posted from a download thread runs its
     * observer callbacks on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private DownloadObserverManager() {
    }

    /**
     * 注册观察者
     */
    public void registerObserver(long taskId, DownloadObserver downloadObserver) {
        // A new task id gets a fresh list, and an observer already in the list is ignored, so
        // registering twice never produces duplicate callbacks.
        CopyOnWriteArrayList<DownloadObserver> downloadObserverList = mTaskObservers.get(taskId);
        if (downloadObserverList == null) {
            downloadObserverList = new CopyOnWriteArrayList<>();
            downloadObserverList.add(downloadObserver);
        } else {
            if (downloadObserverList.contains(downloadObserver))
                return;
            downloadObserverList.add(downloadObserver);
        }
        mTaskObservers.put(taskId, downloadObserverList);
    }

    /**
     * 解除观察者
     */
    public void removeObserver(long taskId, DownloadObserver observer) {
        CopyOnWriteArrayList<DownloadObserver> downloadObserverList = mTaskObservers.get(taskId);
        if (downloadObserverList == null) {
            return;
        }
        // An unknown task id does nothing, and the list stays in the map even when it becomes
        // empty.
        downloadObserverList.remove(observer);
    }

    /**
     * 移除所有观察者
     */
    public void removeObservers(long taskId) {
        CopyOnWriteArrayList<DownloadObserver> downloadObserverList = mTaskObservers.get(taskId);
        if (downloadObserverList == null) {
            return;
        }
        // Clears the list but keeps its map entry, so later notifications for this id find an
        // empty list and call no one.
        downloadObserverList.clear();
    }

    /**
     * 通知观察者（在主线程回调）
     *
     * @param taskId 任务id
     */
    public void notifyObservers(long taskId) {
        final CopyOnWriteArrayList<DownloadObserver> downloadObserverList = mTaskObservers.get(taskId);
        if (downloadObserverList == null) {
            return;
        }
        // Returns without posting when the task is no longer in TaskQueue, so observers of a
        // removed task hear nothing more.
        final DownloadTask task = TaskQueue.getTaskById(taskId);
        if(task==null){
            return;
        }
        // The list and task are captured now, but the state is read only when the runnable runs on
        // the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyObserver(downloadObserverList,task);
            }
        });
    }


    /**
     * Iterates a CopyOnWriteArrayList, so an observer may unregister itself inside its callback
     * without breaking the loop.
     */
    private void notifyObserver(CopyOnWriteArrayList<DownloadObserver> observerArrayList, DownloadTask task) {
        DownloadTaskInfo info = task.getTaskInfo();
        // State codes are 1 create, 2 ready, 3 loading, 4 pause, 5 finish and 7 cancel; any other
        // value, including 6, goes to onError.
        switch (info.getDownloadState()){
            case 1:
                for(DownloadObserver observer:observerArrayList){
                    observer.onCreate(info.getTaskId());
                }
                break;
            case 2:
                for(DownloadObserver observer:observerArrayList){
                    observer.onReady(info.getTaskId());
                }
                break;
            case 3:
                for(DownloadObserver observer:observerArrayList){
                    // A total size of 0 returns from the whole method before any observer is
                    // called, which also keeps the percentage below from dividing by zero.
                    if(info.getTotalSize()==0)
                        return;
                    // Percent uses integer math as loaded*100/total; for example, 512 of 2048
                    // bytes gives 51200/2048 = 25.
                    observer.onLoading(info.getTaskId(),info.getDownloadSpeed(),info.getTotalSize(),info.getLoadedSize(),(int)(info.getLoadedSize()*100/info.getTotalSize()));
                }
                break;
            case 4:
                for(DownloadObserver observer:observerArrayList){
                    observer.onPause(info.getTaskId(),info.getTotalSize(),info.getLoadedSize());
                }
                break;
            case 5:
                for(DownloadObserver observer:observerArrayList){
                    observer.onFinish(info.getTaskId(),info.getDir(),info.getFileName());
                }
                // Finish, cancel and error are terminal: the task is removed through
                // EditorDownloader only after every observer has been told.
                EditorDownloader.removeTask(info.getTaskId());
                break;
            case 7:
                for(DownloadObserver observer:observerArrayList){
                    observer.onCancel(info.getTaskId());
                }
                // The temp file is deleted only for a cancel with the delete flag set; otherwise
                // the partial file stays on disk.
                if(info.isDeleteFile()){
                    File f = task.getTempFile();
                    if(f!=null&&f.exists()){
                        f.delete();
                    }
                }
                EditorDownloader.removeTask(info.getTaskId());
                break;
            default:
                for(DownloadObserver observer:observerArrayList){
                    observer.onError(info.getTaskId(),info.getDownloadHintMsg(),info.getTotalSize(),info.getLoadedSize());
                }
                EditorDownloader.removeTask(info.getTaskId());
                break;
        }
    }


}

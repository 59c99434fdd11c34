/*
 * Holds one download's identity and its changing progress. The download thread writes it through
 * package-private setters and observers read it. Fields are volatile, so each read sees the latest
 * write, but a reader may combine values from different moments, such as a new loaded size with an
 * old total.
 */
package com.calvalio.cobbler.download;

/**
 * @description: 下载任务信息
 */
public class DownloadTaskInfo {

    /**
     * States run CREATE, READY, LOADING, then one of FINISH, ERROR, PAUSE or CANCEL; PAUSE leads
     * back to READY through EditorDownloader.resume.
     */
    public static final int STATE_CREATE = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_PAUSE = 4;
    public static final int STATE_FINISH = 5;
    public static final int STATE_ERROR = 6;
    public static final int STATE_CANCEL = 7;

    private final long taskId;
    private final String url;
    private final String dir;
    private final String fileName;
    private volatile int downloadState = STATE_CREATE;
    /**
     * Zero means the size is not known yet; it becomes start offset plus content length when the
     * server reports a length, or the received byte count at completion.
     */
    private volatile long totalSize;
    private volatile long loadedSize;
    private volatile long downloadSpeed;
    /**
     * Set by EditorDownloader.cancel just before the stop is requested.
     */
    private volatile boolean deleteFile;
    private volatile String downloadHintMsg;

    DownloadTaskInfo(long taskId, String url, String dir, String fileName) {
        this.taskId = taskId;
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public int getDownloadState() {
        return downloadState;
    }

    void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getTotalSize() {
        return totalSize;
    }

    void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getLoadedSize() {
        return loadedSize;
    }

    void setLoadedSize(long loadedSize) {
        this.loadedSize = loadedSize;
    }

    /**
     * 字节/秒
     */
    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public boolean isDeleteFile() {
        return deleteFile;
    }

    void setDeleteFile(boolean deleteFile) {
        this.deleteFile = deleteFile;
    }

    public String getDownloadHintMsg() {
        return downloadHintMsg;
    }

    void setDownloadHintMsg(String downloadHintMsg) {
        this.downloadHintMsg = downloadHintMsg;
    }
}

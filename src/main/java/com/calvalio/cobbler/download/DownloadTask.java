/*
 * Runs one HTTP download on a worker thread, streaming the body into a temporary file beside the
 * target and renaming it once complete. Each state change is written into the shared
 * DownloadTaskInfo, announced through DownloadObserverManager, and followed by a bounded wait for
 * the main thread, so observers see the states in order. Pause and cancel arrive through stop():
 * while a download is running they only set a flag that the read loop checks between buffers, and
 * otherwise they take effect at once. The mRunning flag, guarded by the task's monitor, keeps
 * run() from executing twice at once and decides which path stop() takes.
 */
package com.calvalio.cobbler.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * @description: 一个 HTTP 下载任务。先写入临时文件，完成后改名为目标文件；暂停后再次执行时按临时文件长度断点续传
 */
public class DownloadTask implements Runnable {

    private static final int BUFFER_SIZE = 8 * 1024;
    private static final int TIMEOUT_MS = 15 * 1000;
    /**
     * 每次状态变化后最多等主线程这么久，让观察者依次收到每个状态
     */
    private static final long NOTIFY_WAIT_MS = 1000;

    private final DownloadTaskInfo mInfo;
    private final File mTempFile;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this object's monitor; set at the start of run() and cleared when download()
     * returns or when a stop request is applied after the read loop.
     */
    private boolean mRunning;
    /**
     * 下载中收到的暂停/取消请求，0 表示没有
     */
    private volatile int mStopState;

    DownloadTask(DownloadTaskInfo info) {
        mInfo = info;
        mTempFile = new File(info.getDir(), info.getFileName() + ".tmp");
    }

    public DownloadTaskInfo getTaskInfo() {
        return mInfo;
    }

    public File getTempFile() {
        return mTempFile;
    }

    /**
     * 暂停或取消：下载中由下载线程在读写间隙处理，否则立即生效
     */
    void stop(int state) {
        // Holding the monitor makes the mRunning check and the write atomic with the start of
        // run() and with the post-loop check in download().
        synchronized (this) {
            if (mRunning) {
                mStopState = state;
                return;
            }
            mInfo.setDownloadState(state);
        }
        // Called outside the monitor, so waiting for the main thread does not hold up run() or
        // other stop calls.
        notifyAndWait();
    }

    @Override
    public void run() {
        synchronized (this) {
            int state = mInfo.getDownloadState();
            // Only a task in CREATE or READY state starts, and resume() sets READY before
            // resubmitting, so a paused, finished, failed or cancelled task returns here at once.
            if (mRunning || (state != DownloadTaskInfo.STATE_CREATE && state != DownloadTaskInfo.STATE_READY)) {
                return;
            }
            mRunning = true;
            // Clears any request left from a previous run so the new read loop can start.
            mStopState = 0;
        }
        try {
            download();
        } finally {
            synchronized (this) {
                mRunning = false;
            }
        }
    }

    private void download() {
        changeState(DownloadTaskInfo.STATE_READY);
        HttpURLConnection conn = null;
        try {
            // Bytes already in the temporary file from an earlier run; for example, 4096 after a
            // pause makes the request ask for bytes=4096-.
            long start = mTempFile.length();
            conn = (HttpURLConnection) new URL(mInfo.getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail("HTTP " + code);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // 服务器不支持断点续传，从头下载
                start = 0;
            }
            long length = conn.getContentLengthLong();
            // A missing length (-1) leaves the total at 0, meaning unknown; otherwise the total is
            // offset plus remaining, e.g. 4096 + 10000 = 14096.
            mInfo.setTotalSize(length < 0 ? 0 : start + length);
            mInfo.setLoadedSize(start);
            File dir = new File(mInfo.getDir());
            if (!dir.exists() && !dir.mkdirs()) {
                fail("cannot create " + dir);
                return;
            }
            long begin = SystemClock.elapsedRealtime();
            int lastPercent = -1;
            // Appends when resuming with a 206 response and truncates on a full 200 response,
            // because start has been reset to 0 in that case.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(mTempFile, start > 0)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int n;
                // The flag is checked before each read, so a stop takes effect within one buffer
                // of up to 8 KiB, or once a blocked read returns or hits the read timeout.
                while (mStopState == 0 && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    long loaded = mInfo.getLoadedSize() + n;
                    mInfo.setLoadedSize(loaded);
                    // Percent of the known total, e.g. 7048 of 14096 bytes gives 50; it stays 0
                    // when the total is unknown, so only the first chunk then reports LOADING.
                    int percent = mInfo.getTotalSize() > 0 ? (int) (loaded * 100 / mInfo.getTotalSize()) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // Speed counts only this run's bytes over its elapsed time; taking the max
                        // with 1 ms avoids dividing by zero on a very fast first chunk.
                        mInfo.setDownloadSpeed((loaded - start) * 1000 / Math.max(1, SystemClock.elapsedRealtime() - begin));
                        changeState(DownloadTaskInfo.STATE_LOADING);
                    }
                }
            }
            // 与 stop() 同步：之后的请求不再等下载线程处理
            int stopState;
            synchronized (this) {
                stopState = mStopState;
                if (stopState != 0) {
                    // When stopping, clearing mRunning under the monitor makes later stop() calls
                    // apply their state directly, instead of setting the flag for a loop that has
                    // already ended.
                    mRunning = false;
                    mInfo.setDownloadState(stopState);
                }
            }
            if (stopState != 0) {
                notifyAndWait();
                return;
            }
            // With no length header, the number of bytes actually received becomes the total.
            if (mInfo.getTotalSize() == 0) {
                mInfo.setTotalSize(mInfo.getLoadedSize());
            }
            File target = new File(dir, mInfo.getFileName());
            // An existing target is deleted first so the rename can take its place; if either step
            // fails, an error is reported and the temporary file stays.
            if ((target.exists() && !target.delete()) || !mTempFile.renameTo(target)) {
                fail("cannot rename to " + target);
                return;
            }
            changeState(DownloadTaskInfo.STATE_FINISH);
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text null, so the stored hint
            // is never null.
            fail(String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                // Runs on every exit path, including the early returns after errors.
                conn.disconnect();
            }
        }
    }

    /**
     * The hint is stored before the state change, so observers that read the info on ERROR already
     * see the message.
     */
    private void fail(String hintMsg) {
        mInfo.setDownloadHintMsg(hintMsg);
        changeState(DownloadTaskInfo.STATE_ERROR);
    }

    private void changeState(int state) {
        mInfo.setDownloadState(state);
        notifyAndWait();
    }

    private void notifyAndWait() {
        DownloadObserverManager.getInstance().notifyObservers(mInfo.getTaskId());
        // On the main thread no wait is made, because the posted countDown could not run until
        // this call returned, so the wait could only time out.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 通知在主线程读取任务信息，等它处理完再继续，后面的状态才不会覆盖这一个
            CountDownLatch latch = new CountDownLatch(1);
            mMainHandler.post(latch::countDown);
            try {
                // Waits at most 1000 ms; after a timeout the download carries on, and a later
                // state may replace this one before observers read it.
                latch.await(NOTIFY_WAIT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the thread's owner can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }
}

/*
 * Static helpers shared by the upload steps: the preupload address from a system property, one
 * lazily built OkHttpClient with fixed timeouts, and small helpers to write, measure, create and
 * name files.
 */
package com.bilibili.upos.videoupload.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 上传文件与网络的工具方法。
 */
public final class UploadUtils {

    /**
     * 预上传接口地址的 JVM 系统属性。
     */
    public static final String PREUPLOAD_URL_PROPERTY = "upos.preupload.url";

    /**
     * Volatile so double-checked locking publishes the fully built client to other threads.
     */
    private static volatile OkHttpClient sClient;

    private UploadUtils() {
    }

    public static String getPreuploadUrl() {
        // Falls back to an empty string when the property is unset. The preupload step then fails
        // because the URL cannot be parsed.
        return System.getProperty(PREUPLOAD_URL_PROPERTY, "");
    }

    public static OkHttpClient httpClient() {
        // The first unlocked check skips the lock once the client exists. The second check inside
        // the lock stops two threads that both saw null from building two clients.
        if (sClient == null) {
            synchronized (UploadUtils.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return sClient;
    }

    /**
     * 用 content 覆盖文件；content 为 null 或写入失败返回 false。
     */
    public static boolean writeFile(String path, String content) {
        // An empty path also returns false without trying to open anything.
        if (TextUtils.isEmpty(path) || content == null) {
            return false;
        }
        // Append mode is false, so the file is truncated before content is written.
        try (FileOutputStream out = new FileOutputStream(path, false)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.logError("writeFile " + path + " failed: " + e);
            return false;
        }
    }

    public static long getFileLength(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        // File.length returns 0 for a missing file, so a missing file and an empty file look the
        // same to callers.
        return new File(path).length();
    }

    /**
     * 在应用缓存目录的 dir 子目录下新建空文件 name，返回其路径；失败返回 null。
     */
    public static String createFile(Context context, String dir, String name) {
        File folder = new File(context.getCacheDir(), dir);
        // Fails only when the folder is missing and cannot be created.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name);
        try {
            // An existing file is returned as it is, so its old content is kept rather than
            // emptied.
            if (file.exists() || file.createNewFile()) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            LogUtils.logError("createFile " + file + " failed: " + e);
        }
        return null;
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }
}

/*
 * Pluggable download contract: the implementation fetches a URL into the cache directory and
 * reports the start, the saved file path or a failure reason through the listener.
 */
package com.base.socializelib.download;

import android.content.Context;

/**
 * 分享面板图标下载器，由接入方通过 SocializeConfig 提供
 */
public interface IImageDownloader {

    /**
     * @param cacheDir 图标缓存目录
     */
    void download(Context context, String url, String cacheDir, OnImageDownloadListener listener);

    interface OnImageDownloadListener {
        void onStart();

        void onSuccess(String targetPath);

        void onFailed(String reason);
    }
}

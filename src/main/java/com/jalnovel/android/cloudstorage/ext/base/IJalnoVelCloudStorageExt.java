/*
 * Cloud archive interface. Upload, open and fetch must be implemented, while download and delete
 * each come as a pair of default overloads that call each other.
 */
package com.jalnovel.android.cloudstorage.ext.base;

import android.app.Activity;

import com.jalnovel.android.baselib.callback.JalnoVelListener;

/**
 * 云存档接口
 */
public interface IJalnoVelCloudStorageExt {
    void openArchiveManager(Activity activity, String localFilePath, String localArchiveDesc, long localArchiveTime, JalnoVelListener listener);

    void uploadArchive(Activity activity, String localFilePath, String localArchiveDesc, long localArchiveTime, String slot, JalnoVelListener listener);

    void fetchArchiveInfo(Activity activity, JalnoVelListener listener);

    /*
     * 下载与删除有两种形式：外观类实现不带productId的形式，实现类实现带productId的形式，
     * 各自的默认实现转到另一种形式，所以实现类须至少实现其中一种。
     */
    default void downloadArchive(Activity activity, String archiveId, String localFilePath, JalnoVelListener listener) {
        // An implementation that overrides neither method of a pair recurses between them until
        // StackOverflowError.
        downloadArchive(activity, null, archiveId, localFilePath, listener);
    }

    /**
     * The short form passes null as productId, and this fallback drops productId.
     */
    default void downloadArchive(Activity activity, String productId, String archiveId, String localFilePath, JalnoVelListener listener) {
        downloadArchive(activity, archiveId, localFilePath, listener);
    }

    default void deleteArchive(Activity activity, String archiveId, JalnoVelListener listener) {
        deleteArchive(activity, null, archiveId, listener);
    }

    default void deleteArchive(Activity activity, String productId, String archiveId, JalnoVelListener listener) {
        deleteArchive(activity, archiveId, listener);
    }
}

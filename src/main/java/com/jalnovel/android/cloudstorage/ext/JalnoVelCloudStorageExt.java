/*
 * Forwards cloud save-archive operations to an implementation that the factory resolves once, when
 * the singleton is first created. These operations are opening the archive manager, uploading,
 * downloading, fetching archive info and deleting. Each method passes its arguments through
 * unchanged. When no implementation was found, each method does nothing and never calls its
 * listener.
 */
package com.jalnovel.android.cloudstorage.ext;

import android.app.Activity;

import com.jalnovel.android.baselib.callback.JalnoVelListener;
import com.jalnovel.android.cloudstorage.ext.base.IJalnoVelCloudStorageExt;
import com.jalnovel.android.cloudstorage.ext.bridge.JalnoVelCloudStorageExtFactory;

public class JalnoVelCloudStorageExt implements IJalnoVelCloudStorageExt {
    /**
     * The instance is created when this holder is loaded on the first getInstance call. JVM class
     * initialisation makes that creation happen exactly once, even with concurrent callers.
     */
    private static final class InstanceHolder {
        final static JalnoVelCloudStorageExt instance = new JalnoVelCloudStorageExt();
    }

    private JalnoVelCloudStorageExt() {
        mJalnoVelCloudStorageExt = JalnoVelCloudStorageExtFactory.getInstance().getRealGameSdk();
    }

    public static JalnoVelCloudStorageExt getInstance() {
        return JalnoVelCloudStorageExt.InstanceHolder.instance;
    }

    /**
     * This field is declared below the constructor, but its null initialiser still runs before the
     * constructor body. So the factory result assigned in the constructor is kept, not
     * overwritten.
     */
    private IJalnoVelCloudStorageExt mJalnoVelCloudStorageExt = null;

    @Override
    public void openArchiveManager(Activity activity, String localFilePath, String localArchiveDesc, long localArchiveTime, JalnoVelListener listener) {
        if(mJalnoVelCloudStorageExt != null) {
            mJalnoVelCloudStorageExt.openArchiveManager(activity, localFilePath, localArchiveDesc, localArchiveTime, listener);
        }
    }

    @Override
    public void uploadArchive(Activity activity, final String localFilePath, final String localArchiveDesc, final long localArchiveTime,
                              final String archiveSlot,
                              JalnoVelListener listener) {
        if (mJalnoVelCloudStorageExt != null) {
            mJalnoVelCloudStorageExt.uploadArchive(activity, localFilePath, localArchiveDesc, localArchiveTime, archiveSlot, listener);
        }

    }

    @Override
    public void downloadArchive(Activity activity, final String archiveId, final String localFilePath, JalnoVelListener listener) {
        if (mJalnoVelCloudStorageExt != null) {
            mJalnoVelCloudStorageExt.downloadArchive(activity, archiveId, localFilePath, listener);
        }
    }

    @Override
    public void fetchArchiveInfo(Activity activity, JalnoVelListener listener) {
        if (mJalnoVelCloudStorageExt != null) {
            mJalnoVelCloudStorageExt.fetchArchiveInfo(activity, listener);
        }
    }

    @Override
    public void deleteArchive(Activity activity, final String archiveId, JalnoVelListener listener) {
        if (mJalnoVelCloudStorageExt != null) {
            mJalnoVelCloudStorageExt.deleteArchive(activity, archiveId, listener);
        }
    }
}

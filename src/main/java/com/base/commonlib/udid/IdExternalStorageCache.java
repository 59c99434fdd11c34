/*
 * Holds a process-wide udid in memory, filled from IdExternalStorage and guarded by a read-write
 * lock so that readers do not block each other. init loads storage until one load has finished,
 * getUdid reads the copy, and setUdid overwrites only the in-memory copy.
 */
package com.base.commonlib.udid;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class IdExternalStorageCache {
    private static ReadWriteLock sLock = new ReentrantReadWriteLock();
    private static final AtomicBoolean sStorageLoaded = new AtomicBoolean(false);
    /**
     * Starts as an empty IdEnv, so getUdid before init returns that object's default udid.
     */
    private static IdEnv sContent = new IdEnv();

    public static void init(Context context) {
        load(context);
    }

    public static String getUdid() {
        sLock.readLock().lock();
        try {
            return sContent == null ? "" : sContent.udid;
        } finally {
            sLock.readLock().unlock();
        }
    }

    public static void setUdid(String id) {
        sLock.writeLock().lock();
        try {
            if (null == sContent) {
                sContent = new IdEnv();
            }
            sContent.udid = id;
        } finally {
            sLock.writeLock().unlock();
        }
    }

    private static void load(Context context) {
        if (sStorageLoaded.get() == true) {
            return;
        }

        loadSync(context);
    }

    private static void loadSync(Context context) {
        if (sStorageLoaded.get() == true) {
            return;
        }

        // Storage is read before the write lock is taken, so a slow load does not block readers.
        IdEnv loaded = IdExternalStorage.load(context);
        sLock.writeLock().lock();
        try {
            if (loaded != null) {
                sContent = loaded;
            } else {
                // A failed load clears the content, and getUdid then returns "" until setUdid
                // creates a new IdEnv.
                sContent = null;
            }

            sStorageLoaded.set(true);
        } finally {
            sLock.writeLock().unlock();
        }
    }

}

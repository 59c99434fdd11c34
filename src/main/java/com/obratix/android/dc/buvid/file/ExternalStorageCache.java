/*
 * Keeps the persisted ID record in memory behind a read-write lock. init loads it once from
 * ExternalStorage. After that the getters read buvid and buvid2, and the setters change only the
 * in-memory copy, because nothing here writes back to storage. hasPersistEnv reports whether the
 * load found a record.
 */
package com.obratix.android.dc.buvid.file;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ExternalStorageCache {

    private static ReadWriteLock sLock = new ReentrantReadWriteLock();

    /**
     * Set once loading has run, even when no record was found, so later init calls skip the file
     * read.
     */
    private static final AtomicBoolean sStorageLoaded = new AtomicBoolean(false);
    /**
     * Replaced on load and set to null when nothing was loaded. The getters then return "", and
     * the setters start a new one.
     */
    private static PersistEnv sContent = new PersistEnv();
    //是否有持久化的环境数据
    private static boolean sHasPersistEnv = false;

    public static void init() {
        load();
    }

    /**
     * buvid
     */
    public static String getBuvid() {
        sLock.readLock().lock();
        try {
            // A loaded record can still hold an empty string here, because Decoder reads fields
            // with optString.
            return sContent == null ? "" : sContent.buvid;
        } finally {
            sLock.readLock().unlock();
        }
    }

    /**
     * buvid
     */
    public static void setBuvid(String buvid) {
        sLock.writeLock().lock();
        try {
            if (null == sContent) {
                sContent = new PersistEnv();
            }
            sContent.buvid = buvid;
        } finally {
            sLock.writeLock().unlock();
        }
    }

    /**
     * buvid2
     */
    public static String getBuvid2() {
        sLock.readLock().lock();
        try {
            return sContent == null ? "" : sContent.buvid2;
        } finally {
            sLock.readLock().unlock();
        }
    }

    /**
     * buvid2
     */
    public static void setBuvid2(String buvid2) {
        sLock.writeLock().lock();
        try {
            if (null == sContent) {
                sContent = new PersistEnv();
            }
            sContent.buvid2 = buvid2;
        } finally {
            sLock.writeLock().unlock();
        }
    }

    /**
     * 加载配置文件
     */
    private static void load() {
        if (sStorageLoaded.get()) {
            return;
        }
        loadSync();
    }

    /**
     * 加载配置文件，同步
     */
    private static void loadSync() {
        if (sStorageLoaded.get()) {
            return;
        }
        // The file is read outside the lock, so readers are not held up by I/O; only the swap into
        // sContent is locked.
        PersistEnv env = ExternalStorage.load();
        sLock.writeLock().lock();
        try {
            if (env != null) {
                sContent = env;
                sHasPersistEnv = true;
            } else {
                sContent = null;
                sHasPersistEnv = false;
            }
            sStorageLoaded.set(true);
        } finally {
            sLock.writeLock().unlock();
        }
    }

    public static boolean hasPersistEnv() {
        sLock.readLock().lock();
        try {
            return sHasPersistEnv;
        } finally {
            sLock.readLock().unlock();
        }
    }
}

/*
 * Hand-written Room implementation of LaserDatabase. createOpenHelper supplies the SQL that
 * creates the task table and Room's master table, and createInvalidationTracker watches that
 * table. taskDao lazily builds the DAO against this database. When a connection opens, onOpen
 * stores it in mDatabase and starts invalidation tracking.
 */
package com.common.bili.laser.internal.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LaserDatabase 的实现，写法同 Room 生成的代码（Room.databaseBuilder 按类名加载）。
 */
public final class LaserDatabase_Impl extends LaserDatabase {
    /**
     * Used as both the identity and the legacy hash. It is written into room_master_table when the
     * file is created and compared with the stored value when an existing file is opened.
     */
    private static final String IDENTITY_HASH = "laser_task_v1";

    private volatile TaskDao _taskDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        final SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Column names, types and NOT NULL flags mirror TaskEntity. task_id is the
                // non-null primary key, and the primitive fields mid, laser_type, task_source and
                // task_flag are NOT NULL. A change to the entity needs the same change here.
                db.execSQL("CREATE TABLE IF NOT EXISTS `task` (`task_id` TEXT NOT NULL, `task_uuid` TEXT, "
                        + "`mid` INTEGER NOT NULL, `buvid` TEXT, `access_key` TEXT, `date` TEXT, `attaches` TEXT, "
                        + "`laser_type` INTEGER NOT NULL, `file_path` TEXT, `task_source` INTEGER NOT NULL, "
                        + "`task_from` TEXT, `task_type` TEXT, `task_flag` INTEGER NOT NULL, `process_name` TEXT, "
                        + "PRIMARY KEY(`task_id`))");
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `task`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only the task table is tracked, with no shadow tables or views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "task");
    }

    @Override
    public void clearAllTables() {
        // Called on the main thread this throws, since the builder in LaserDatabase does not allow
        // main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `task`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Because this sits in finally, the checkpoint runs even if the delete failed. VACUUM
            // runs only outside a transaction, since SQLite refuses it inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final Map<Class<?>, List<Class<?>>> map = new HashMap<>();
        map.put(TaskDao.class, TaskDao_Impl.getRequiredConverters());
        return map;
    }

    @Override
    public TaskDao taskDao() {
        // Double-checked on this so concurrent callers share one TaskDao_Impl. The volatile field
        // lets a second thread see a fully built object.
        if (_taskDao == null) {
            synchronized (this) {
                if (_taskDao == null) {
                    _taskDao = new TaskDao_Impl(this);
                }
            }
        }
        return _taskDao;
    }
}

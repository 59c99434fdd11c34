/*
 * Room database holding the laser task table. One process-wide instance is built lazily and
 * shared, and taskDao gives access to its rows.
 */
package com.common.bili.laser.internal.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * laser 任务库。实现类为同包的 LaserDatabase_Impl。
 */
@Database(entities = {TaskEntity.class}, version = 1, exportSchema = false)
public abstract class LaserDatabase extends RoomDatabase {
    static final String NAME = "laser_task.db";

    private static volatile LaserDatabase sInstance;

    public abstract TaskDao taskDao();

    public static LaserDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LaserDatabase.class) {
                if (sInstance == null) {
                    // The application context is used so the shared instance never keeps an
                    // Activity alive. The second null check stops two racing threads from building
                    // two databases.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), LaserDatabase.class, NAME).build();
                }
            }
        }
        return sInstance;
    }
}

/*
 * Opens track_data.db at version 1 and creates the single BaseBean table the first time the file
 * is made.
 */
package com.base.trackingdata.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建埋点表 BaseBean；列的顺序与 DataBaseManager.getBeanByCursor 的下标一致
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "track_data.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is new, and "if not exists" keeps a repeat run
        // harmless.
        db.execSQL("create table if not exists BaseBean ("
                + "_logid integer primary key autoincrement, eventId text, trackDetail text, pageName text, "
                + "logType text, user_id text, deviceInfo text, logLevel text, trace_id text, server_id text, "
                + "game_id text, sdk_ver text, app_id text, model_name text, is_focus integer default 0, "
                + "Uploaded integer default 0, logTime integer, trackSn integer)");
    }

    /**
     * Leaves the table as it is, so raising DB_VERSION alone does not change the schema of
     * existing databases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

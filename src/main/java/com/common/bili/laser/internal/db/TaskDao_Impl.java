/*
 * Stores and reads task rows in the SQLite table `task` through Room. The constructor builds three
 * statements once: an insert-or-replace adapter, a delete adapter keyed by task_id, and a shared
 * single delete statement, and the public methods reuse them. Each write runs in a transaction
 * that is marked successful only if the statement returns without throwing, so a failed batch
 * rolls back as a whole. queryAll reads the columns back by name and rebuilds each row with the
 * fourteen-argument TaskEntity constructor, whose field order matches the insert bindings. Every
 * method runs synchronously on the calling thread.
 */
package com.common.bili.laser.internal.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TaskDao_Impl implements TaskDao {
  /**
   * Shared by all three statements; each public method opens and ends its transactions on this
   * handle.
   */
  private final RoomDatabase __db;

  /**
   * Because of OR REPLACE, an insert that hits an existing key overwrites that row instead of
   * failing.
   */
  private final EntityInsertionAdapter<TaskEntity> __insertionAdapterOfTaskEntity;

  private final EntityDeletionOrUpdateAdapter<TaskEntity> __deletionAdapterOfTaskEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public TaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskEntity = new EntityInsertionAdapter<TaskEntity>(__db) {
      @Override
      public String createQuery() {
        // The fourteen placeholders map, in order, to the columns listed, so bind() must use the
        // same order.
        return "INSERT OR REPLACE INTO `task` (`task_id`,`task_uuid`,`mid`,`buvid`,`access_key`,`date`,`attaches`,`laser_type`,`file_path`,`task_source`,`task_from`,`task_type`,`task_flag`,`process_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskEntity value) {
        // Nullable string fields bind NULL explicitly, because bindString on Android rejects a
        // null value.
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        // mid, laser_type, task_source and task_flag come from primitive getters, so they are
        // bound as integers and have no null branch.
        stmt.bindLong(3, value.getMid());
        if (value.getBuvid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBuvid());
        }
        if (value.getAccessKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAccessKey());
        }
        if (value.getDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDate());
        }
        if (value.getAttaches() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAttaches());
        }
        stmt.bindLong(8, value.getLaserType());
        if (value.getFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFilePath());
        }
        stmt.bindLong(10, value.getTaskSource());
        if (value.getTaskFrom() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTaskFrom());
        }
        if (value.getTaskType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTaskType());
        }
        stmt.bindLong(13, value.getFlag());
        if (value.getProcessName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getProcessName());
        }
      }
    };
    this.__deletionAdapterOfTaskEntity = new EntityDeletionOrUpdateAdapter<TaskEntity>(__db) {
      @Override
      public String createQuery() {
        // Only task_id identifies the row, so an entity's other fields do not affect which row is
        // deleted.
        return "DELETE FROM `task` WHERE `task_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskEntity value) {
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
      }
    };
    // One compiled statement is reused across calls; every acquire() must be matched by release(),
    // as delete(String) does in its finally block.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from task where task_id = ?";
      }
    };
  }

  @Override
  public void insert(final List<TaskEntity> list) {
    // Throws if called from inside a suspending (coroutine) transaction on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a failure partway through leaves none of the
      // rows written.
      __insertionAdapterOfTaskEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      // Commits only if setTransactionSuccessful ran; after an exception the batch is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<TaskEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete once for each entity; an id with no matching row simply deletes nothing.
      __deletionAdapterOfTaskEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String taskId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null taskId binds NULL, and `task_id = NULL` never matches in SQL, so the call deletes
    // nothing.
    if (taskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in the finally block so the shared statement is returned even when the delete
      // throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<TaskEntity> queryAll(final String processName) {
    // Also returns rows with no process. For example, with "main" this returns rows whose
    // process_name is "main" or NULL, but not "main:push". With a null argument, only the NULL
    // rows match.
    final String _sql = "select * from task where process_name = ? or process_name is null";
    // Taken from a pool and sized for one argument; it is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (processName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, processName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before any row is read; if a column is missing this
      // throws before the loop starts.
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "task_id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "task_uuid");
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfBuvid = CursorUtil.getColumnIndexOrThrow(_cursor, "buvid");
      final int _cursorIndexOfAccessKey = CursorUtil.getColumnIndexOrThrow(_cursor, "access_key");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfAttaches = CursorUtil.getColumnIndexOrThrow(_cursor, "attaches");
      final int _cursorIndexOfLaserType = CursorUtil.getColumnIndexOrThrow(_cursor, "laser_type");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfTaskSource = CursorUtil.getColumnIndexOrThrow(_cursor, "task_source");
      final int _cursorIndexOfTaskFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "task_from");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "task_type");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "task_flag");
      final int _cursorIndexOfProcessName = CursorUtil.getColumnIndexOrThrow(_cursor, "process_name");
      // getCount() only sets the initial capacity; an empty result gives an empty list, never
      // null.
      final List<TaskEntity> _result = new ArrayList<TaskEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskEntity _item;
        final String _tmpTaskId;
        if (_cursor.isNull(_cursorIndexOfTaskId)) {
          _tmpTaskId = null;
        } else {
          _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        }
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        final long _tmpMid;
        // Numeric columns are read without a null check, so they are expected to always hold a
        // value.
        _tmpMid = _cursor.getLong(_cursorIndexOfMid);
        final String _tmpBuvid;
        if (_cursor.isNull(_cursorIndexOfBuvid)) {
          _tmpBuvid = null;
        } else {
          _tmpBuvid = _cursor.getString(_cursorIndexOfBuvid);
        }
        final String _tmpAccessKey;
        if (_cursor.isNull(_cursorIndexOfAccessKey)) {
          _tmpAccessKey = null;
        } else {
          _tmpAccessKey = _cursor.getString(_cursorIndexOfAccessKey);
        }
        final String _tmpDate;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmpDate = null;
        } else {
          _tmpDate = _cursor.getString(_cursorIndexOfDate);
        }
        final String _tmpAttaches;
        if (_cursor.isNull(_cursorIndexOfAttaches)) {
          _tmpAttaches = null;
        } else {
          _tmpAttaches = _cursor.getString(_cursorIndexOfAttaches);
        }
        final int _tmpLaserType;
        _tmpLaserType = _cursor.getInt(_cursorIndexOfLaserType);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final int _tmpTaskSource;
        _tmpTaskSource = _cursor.getInt(_cursorIndexOfTaskSource);
        final String _tmpTaskFrom;
        if (_cursor.isNull(_cursorIndexOfTaskFrom)) {
          _tmpTaskFrom = null;
        } else {
          _tmpTaskFrom = _cursor.getString(_cursorIndexOfTaskFrom);
        }
        final String _tmpTaskType;
        if (_cursor.isNull(_cursorIndexOfTaskType)) {
          _tmpTaskType = null;
        } else {
          _tmpTaskType = _cursor.getString(_cursorIndexOfTaskType);
        }
        final int _tmpFlag;
        _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
        final String _tmpProcessName;
        if (_cursor.isNull(_cursorIndexOfProcessName)) {
          _tmpProcessName = null;
        } else {
          _tmpProcessName = _cursor.getString(_cursorIndexOfProcessName);
        }
        // Arguments follow the constructor's parameter order, which is the same order the insert
        // binds.
        _item = new TaskEntity(_tmpTaskId,_tmpUuid,_tmpMid,_tmpBuvid,_tmpAccessKey,_tmpDate,_tmpAttaches,_tmpLaserType,_tmpFilePath,_tmpTaskSource,_tmpTaskFrom,_tmpTaskType,_tmpFlag,_tmpProcessName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to its pool, on both normal return
      // and exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * This DAO needs no type converters, because every column is a plain string or integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Room DAO for the task table: batch insert and delete, delete by id, and a per-process query.
 */
package com.common.bili.laser.internal.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface TaskDao {
    /**
     * REPLACE means a list entry whose task_id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<TaskEntity> list);

    @Delete
    void delete(List<TaskEntity> list);

    @Query("delete from task where task_id = ?")
    void delete(String taskId);

    // 当前进程的任务，以及不属于任何进程的任务
    @Query("select * from task where process_name = ? or process_name is null")
    List<TaskEntity> queryAll(String processName);
}

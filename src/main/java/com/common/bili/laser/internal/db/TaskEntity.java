/*
 * Immutable Room entity for one row of the task table. Every column maps to a final field filled
 * only through the constructor. To change a stored task, insert a new object with the same task
 * id, which TaskDao's REPLACE insert overwrites.
 */
package com.common.bili.laser.internal.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 一条待执行的 laser 任务（表 task）。
 */
@Entity(tableName = "task")
public class TaskEntity {
    /**
     * As the primary key it must not be null, and TaskDao.delete(String) removes rows by this
     * value.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "task_id")
    private final String taskId;
    @ColumnInfo(name = "task_uuid")
    private final String uuid;
    @ColumnInfo(name = "mid")
    private final long mid;
    @ColumnInfo(name = "buvid")
    private final String buvid;
    @ColumnInfo(name = "access_key")
    private final String accessKey;
    @ColumnInfo(name = "date")
    private final String date;
    @ColumnInfo(name = "attaches")
    private final String attaches;
    @ColumnInfo(name = "laser_type")
    private final int laserType;
    @ColumnInfo(name = "file_path")
    private final String filePath;
    @ColumnInfo(name = "task_source")
    private final int taskSource;
    @ColumnInfo(name = "task_from")
    private final String taskFrom;
    @ColumnInfo(name = "task_type")
    private final String taskType;
    /**
     * The field flag maps to column task_flag and uuid to task_uuid. SQL written against the table
     * must use the column names.
     */
    @ColumnInfo(name = "task_flag")
    private final int flag;
    /**
     * Null marks a task not bound to a process. TaskDao.queryAll returns such rows to every
     * process, along with that process's own rows.
     */
    @ColumnInfo(name = "process_name")
    private final String processName;

    public TaskEntity(@NonNull String taskId, String uuid, long mid, String buvid, String accessKey, String date,
                      String attaches, int laserType, String filePath, int taskSource, String taskFrom,
                      String taskType, int flag, String processName) {
        this.taskId = taskId;
        this.uuid = uuid;
        this.mid = mid;
        this.buvid = buvid;
        this.accessKey = accessKey;
        this.date = date;
        this.attaches = attaches;
        this.laserType = laserType;
        this.filePath = filePath;
        this.taskSource = taskSource;
        this.taskFrom = taskFrom;
        this.taskType = taskType;
        this.flag = flag;
        this.processName = processName;
    }

    @NonNull
    public String getTaskId() {
        return taskId;
    }

    public String getUuid() {
        return uuid;
    }

    public long getMid() {
        return mid;
    }

    public String getBuvid() {
        return buvid;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getDate() {
        return date;
    }

    public String getAttaches() {
        return attaches;
    }

    public int getLaserType() {
        return laserType;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getTaskSource() {
        return taskSource;
    }

    public String getTaskFrom() {
        return taskFrom;
    }

    public String getTaskType() {
        return taskType;
    }

    public int getFlag() {
        return flag;
    }

    public String getProcessName() {
        return processName;
    }
}

/*
 * Stores tracking events as rows of the BaseBean SQLite table and moves them through an upload
 * lifecycle. A single shared instance opens a writable database once. insert adds rows whose
 * Uploaded flag is 0, and the query methods read those pending rows newest first. update,
 * updateList and updateExpired set the flag to 1, and delete removes the oldest rows that already
 * have the flag set, so a row has to be marked before it can be deleted. When the database failed
 * to open, the methods return quietly with 0, null or an empty list, and any SQL errors are
 * swallowed.
 */
package com.base.trackingdata.storage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataBaseManager {
    private Context context; //上下文对象
    private DatabaseHelper helper; //创建数据库的帮助类对象
    /**
     * Stays null if creating or opening the database threw. Each public method checks this field
     * before it touches SQL.
     */
    private SQLiteDatabase database; //数据库类对象
    /**
     * Created lazily by getInstance and shared by all callers after that.
     */
    private static DataBaseManager INSTANCE;

    /**
     * Only the first caller's context is used. Later calls get the same instance whatever context
     * they pass. The method is synchronized so that two threads cannot each build an instance.
     */
    public static synchronized DataBaseManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DataBaseManager(context);
        }
        return INSTANCE;
    }

    public DataBaseManager(Context context) {
        // Any Throwable is swallowed here, which leaves database null and turns every other method
        // into a no-op.
        try {
            this.context = context;
            helper = new DatabaseHelper(context);
            database = helper.getWritableDatabase();
        } catch (Throwable throwable) {
        }
    }


    /**
     * 插入数据
     */
    public void insert(BaseBean basebean) {

        if (database == null) return;
        try {
            // The column list and bindArgs must stay in the same order. _logid is not listed, so
            // its value comes from the table definition rather than from the bean.
            String sql = "insert into BaseBean ( eventId, trackDetail, pageName, logType, user_id,  deviceInfo, logLevel, trace_id, server_id, game_id, sdk_ver, app_id, model_name, is_focus, Uploaded, logTime, trackSn ) values ( ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // is_focus and Uploaded are stored as 1 or 0. getBeanByCursor turns them back into
            // booleans by testing for 1.
            Object[] bindArgs = new Object[]{basebean.getEventId(), basebean.getTrackDetail(),
                    basebean.getPageName(), basebean.getLogType(), basebean.user_id, basebean.getDeviceInfo(),
                    basebean.getLogLevel(), basebean.getTrace_id(), basebean.getServer_id(), basebean.getGame_id(),
                    basebean.getSdk_ver(), basebean.getApp_id(), basebean.getModel_name(), basebean.isIs_focus() ? 1 : 0,
                    basebean.isUploaded() ? 1 : 0, basebean.getLogTime(), basebean.getTrackSn()};
            database.execSQL(sql, bindArgs);

        } catch (Exception e) {

        }

    }

    /**
     * 查询表中数据
     */
    public int queryCount() {
        if (database == null) return 0;
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts by loading every row into a cursor and taking the cursor's size.
            String sql = "select * from BaseBean";
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 查询表中未上传数据的条数
     */
    public int queryCountUploaded() {
        if (database == null) return 0;
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts only rows whose Uploaded flag is still 0, meaning rows not yet uploaded.
            String sql = "select * from BaseBean where Uploaded = 0 ";
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 查询某一事件中最近一次的信息
     * @param eventId
     */
    public BaseBean queryLatestBean(String eventId) {
        if (database == null) return null;
        Cursor cursor = null;
        try {
            // Sorting by logTime descending with limit 1 returns the newest row for this eventId.
            String sql = "select * from BaseBean where eventId = ? order by logTime desc limit 1";
            cursor = database.rawQuery(sql, new String[]{eventId});
            if (cursor != null) {
                // Returns on the first row, if there is one. The finally block still closes the
                // cursor after that return.
                while (cursor.moveToNext()) {
                    return getBeanByCursor(cursor); //从cursor中取出BaseBean类的数据
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 查询表中未上传的数据
     * @param eventCount
     */
    public List<BaseBean> query(int eventCount) {
        List<BaseBean> baseBeans = new ArrayList<BaseBean>();
        if (database == null) return baseBeans;
        Cursor cursor = null;
        try {
            // The limit is bound as a string. For example, eventCount 20 returns up to the 20 most
            // recent pending rows.
            String sql = "select * from BaseBean where Uploaded = 0 order by logTime desc limit ?";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(eventCount)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BaseBean baseBean = getBeanByCursor(cursor); //从cursor中取出BaseBean类的数据
                    baseBeans.add(baseBean);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return baseBeans;
    }

    /**
     * 查询表中固定logLevel未上传数据
     * @param eventCount
     * @param logLevel 要查询的日志级别
     */
    public List<BaseBean> query(int eventCount, String logLevel) {
        Cursor cursor = null;
        List<BaseBean> baseBeans = new ArrayList<BaseBean>();
        if (database == null) return baseBeans;
        try {
            // Same as query(int), but only rows whose logLevel equals the argument are returned.
            String sql = "select * from BaseBean where Uploaded = 0 and logLevel = ? order by logTime desc limit ? ";
            cursor = database.rawQuery(sql, new String[]{logLevel, String.valueOf(eventCount)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BaseBean baseBean = getBeanByCursor(cursor);
                    baseBeans.add(baseBean);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return baseBeans;
    }

    /**
     * Reads the columns by position, so indexes 0 to 17 must match the table's column order. Index
     * 0 becomes logid, which update(List) and deletePartData later match against _logid.
     */
    private BaseBean getBeanByCursor(Cursor cursor) {
        BaseBean baseBean = new BaseBean();
        baseBean.setLogid(cursor.getInt(0)); //下标0开始
        baseBean.setEventId(cursor.getString(1));
        baseBean.setTrackDetail(cursor.getString(2));
        baseBean.setPageName(cursor.getString(3));
        baseBean.setLogType(cursor.getString(4));
        baseBean.user_id = cursor.getString(5);
        baseBean.setDeviceInfo(cursor.getString(6));
        baseBean.setLogLevel(cursor.getString(7));
        baseBean.setTrace_id(cursor.getString(8));
        baseBean.setServer_id(cursor.getString(9));
        baseBean.setGame_id(cursor.getString(10));
        baseBean.setSdk_ver(cursor.getString(11));
        baseBean.setApp_id(cursor.getString(12));
        baseBean.setModel_name(cursor.getString(13));
        // Only a stored 1 counts as true. Any other number reads as false.
        baseBean.setIs_focus(cursor.getInt(14) == 1);
        baseBean.setUploaded(cursor.getInt(15) == 1);
        baseBean.setLogTime(cursor.getLong(16));
        baseBean.setTrackSn(cursor.getInt(17));
        return baseBean;
    }

    /**
     * 批量更新
     *
     * @param updateList
     */
    public void updateList(List<BaseBean> updateList) {
        try {
            if (updateList == null || updateList.isEmpty()) {
                return;
            }
            if (database == null) return;
            // Lists under 50 are sent as one statement. Larger lists go in chunks of 50, so no IN
            // list ever has more than 50 placeholders.
            if (updateList.size() < 50) {
                update(updateList); //根据是否已上传来更新
            } else {
                int batch = 50;
                int len = updateList.size() / batch;
                // Worked example: with 120 items, len is 2. The chunks are [0,50) and [50,100),
                // and at i=2 page shrinks to 20 for [100,120). With exactly 100 items, i=2 hits
                // the break, so no empty chunk is sent.
                for (int i = 0; i <= len; i++) {
                    if (i * batch >= updateList.size()) {
                        break;
                    }
                    int page = batch;
                    if (i * batch + batch > updateList.size()) {
                        page = updateList.size() - i * batch;
                    }
                    update(updateList.subList(i * batch, i * batch + page));
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 读取完成后更新数据，表示已上传
     *
     * @param updateList
     */
    public void update(List<BaseBean> updateList) {
        try {
            if (updateList == null || database == null) {
                return;
            }
            String sql = null;
            String[] updatelog = new String[updateList.size()];
            StringBuilder sb = new StringBuilder();
            // Adds one placeholder per bean and binds each bean's logid as a string. For example,
            // three beans give "?,?,?".
            for (int i = 0; i < updateList.size(); i++) {
                updatelog[i] = String.valueOf(updateList.get(i).getLogid());
                sb.append("?,");
            }
            // Removes the trailing comma left by the loop.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sql = "update BaseBean set Uploaded = 1 where _logid in (" + sb.toString() + ")";
            //将是否已上传置为1
            database.execSQL(sql, updatelog);
        } catch (Exception e) {

        }

    }

    /**
     * 根据记录时间和事件将该条记录置为已上传
     *
     * @param basebean
     */
    public synchronized void update(BaseBean basebean) {

        try {
            if (basebean == null || database == null) {
                return;
            }
            // Matches on logTime and eventId, not on the row id. Every row that shares both values
            // is marked, not only the one the bean was read from.
            String sql = "update BaseBean set Uploaded = ? where logTime= ? and eventId = ? ";
            //上传后要将该条信息的是否已上传状态置为1
            database.execSQL(sql, new Object[]{1, basebean.getLogTime(), basebean.eventId});
        } catch (Exception e) {

        }

    }

    /**
     * 根据当前时间对比数据库记录时间，并将小于当前时间(超过存放时间log)的置为已上传
     *
     * @param currenttime 当前时间
     */
    public synchronized void updateExpired(long currenttime) {

        try {
            if (database == null) {
                return;
            }
            // Rows older than currenttime are marked as uploaded even if they were never sent.
            // This makes them candidates for queryOldest and delete.
            String sql = "update BaseBean set Uploaded = ? where logTime < ?";
            //让过期的记录也置为已上传
            database.execSQL(sql, new Object[]{1, currenttime});
        } catch (Exception e) {

        }
    }

    /**
     * 查询最早的已上传数据
     * @param eventCount
     */
    public List<BaseBean> queryOldest(int eventCount) {

        Cursor cursor = null;
        List<BaseBean> baseBeans = new ArrayList<BaseBean>();
        if (database == null) return baseBeans;
        try {
            // Oldest first, and only rows already marked as uploaded. Pending rows are never
            // picked for deletion.
            String sql = "select * from BaseBean where Uploaded = 1 order by logTime asc limit ?  ";
            cursor = database.rawQuery(sql, new String[]{String.valueOf(eventCount)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    BaseBean baseBean = getBeanByCursor(cursor);
                    baseBeans.add(baseBean);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return baseBeans;
    }

    /**
     * 删除数据
     * @param num 指定删除多少条记录
     */
    public void delete(int num) {
        // Deletes at most num rows, and they are the oldest uploaded ones. If fewer exist, only
        // those are removed.
        delete(queryOldest(num));
    }

    /**
     * 删除，也是分批进行
     */
    void delete(List<BaseBean> beans) {
        try {
            if (beans == null || beans.isEmpty()) {
                return;
            }
            // Uses the same chunking into groups of 50 as updateList, so each DELETE binds at most
            // 50 ids.
            if (beans.size() < 50) {
                deletePartData(beans);
            } else {
                int batch = 50;
                int len = beans.size() / batch;
                for (int i = 0; i <= len; i++) {
                    if (i * batch >= beans.size()) {
                        break;
                    }
                    int page = batch;
                    if (i * batch + batch > beans.size()) {
                        page = beans.size() - i * batch;
                    }
                    deletePartData(beans.subList(i * batch, i * batch + page));
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 删除部分数据
     *
     * @param deleteList
     */
    private void deletePartData(List<BaseBean> deleteList) {
        try {
            if (deleteList == null || deleteList.isEmpty() || database == null) {
                return;
            }
            String sql = null;
            String[] dellog = new String[deleteList.size()];
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < deleteList.size(); i++) {
                dellog[i] = String.valueOf(deleteList.get(i).getLogid());
                sb.append("?,");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            // Builds the same parameterized IN list as update(List) and removes the rows by their
            // _logid.
            sql = "delete from BaseBean  where _logid in (" + sb.toString() + ")";
            database.execSQL(sql, dellog);
        } catch (Exception e) {

        }
    }

}

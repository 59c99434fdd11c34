/*
 * Wraps DataBaseManager behind a singleton and resolves which Context to use on every call. When
 * no Context is available, queryLatestBean returns null and the counted queries return an empty
 * list, so callers must handle both results.
 */
package com.base.trackingdata.storage.database;

import android.content.Context;

import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.constants.GlobeContext;

import java.util.ArrayList;
import java.util.List;

/**
 * DataBaseManager 的门面；传入的 context 为空时使用全局上下文，两者都为空则不做任何操作
 */
public class DbDataHelper {

    private static DbDataHelper instance;

    public static synchronized DbDataHelper getInstance() {
        if (instance == null) {
            instance = new DbDataHelper();
        }
        return instance;
    }

    /**
     * The caller's Context wins, and the global one is only a fallback.
     */
    private static DataBaseManager manager(Context context) {
        Context ctx = context != null ? context : GlobeContext.getGlobeContext();
        return ctx == null ? null : DataBaseManager.getInstance(ctx);
    }

    public BaseBean queryLatestBean(Context context, String eventId) {
        DataBaseManager manager = manager(context);
        return manager == null ? null : manager.queryLatestBean(eventId);
    }

    public void insert(Context context, BaseBean baseBean) {
        DataBaseManager manager = manager(context);
        if (manager != null && baseBean != null) {
            manager.insert(baseBean);
        }
    }

    public List<BaseBean> queryCountBean(Context context, String logLevel, int count) {
        DataBaseManager manager = manager(context);
        // Returns a new empty list instead of null, so callers can iterate without a check.
        return manager == null ? new ArrayList<BaseBean>() : manager.query(count, logLevel);
    }

    public List<BaseBean> queryCountBean(Context context, int count) {
        DataBaseManager manager = manager(context);
        return manager == null ? new ArrayList<BaseBean>() : manager.query(count);
    }

    /**
     * 本地条数超过 local_max_count 时，删除最早的已上传记录
     */
    public void deleteTrackInfo(Context context, TrackConfig trackConfig) {
        DataBaseManager manager = manager(context);
        // A missing config or limit skips pruning entirely.
        if (manager == null || trackConfig == null || trackConfig.getLocal_max_count() == null) {
            return;
        }
        // With 1200 rows and local_max_count "1000", over is 200 and delete(200) runs; with 900
        // rows over is -100 and nothing is deleted. A non-numeric limit throws
        // NumberFormatException.
        int over = manager.queryCount() - Integer.parseInt(trackConfig.getLocal_max_count());
        if (over > 0) {
            manager.delete(over);
        }
    }

    /**
     * 早于 before 的记录置为已上传
     */
    public void updateOverData(Context context, long before) {
        DataBaseManager manager = manager(context);
        if (manager != null) {
            manager.updateExpired(before);
        }
    }
}

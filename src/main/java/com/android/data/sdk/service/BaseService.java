/*
 * A bound Android service that takes a DataUpModel and PreDefined through its binder, fetches a
 * remote config, then runs a one-second timer that sends heartbeats and saves a record at each
 * interval, and uploads record files saved earlier. Binding, or calling start(), marks the client
 * online. The first transData after creation or after init() stamps the model and calls getConfig.
 * Both config callbacks apply any config, start the timer, load stored totals into BaseContext and
 * upload saved files. The static model and interval, the flag fields and the BaseContext singleton
 * are shared by the caller's thread, the scheduler thread and RealTimeThreadPool tasks.
 */
package com.android.data.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.API;
import com.android.data.sdk.api.APICallback;
import com.android.data.sdk.api.BaseContext;
import com.android.data.sdk.constant.ConstantTime;
import com.android.data.sdk.domain.model.DataUpModel;
import com.android.data.sdk.net.RealTimeThreadPool;
import com.android.data.sdk.utils.FileUtils;
import com.android.data.sdk.utils.LogUtils;
import com.android.data.sdk.utils.SerializeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class BaseService extends Service {

    /**
     * Returned by every onBind; its methods act on this service's fields through the enclosing
     * instance.
     */
    private UpBinder upBinder = new UpBinder();
    /**
     * Static, so it outlives any one service instance; it stays null until transData supplies a
     * model, and the pool tasks dereference it without a check.
     */
    private static DataUpModel dataUpModel;
    /**
     * Held in milliseconds, while the model and the timer work in seconds.
     */
    private static long time_interval = ConstantTime.DEFAULT_TIME_INTERVAL;
    private API api;
    private PreDefined context;
    /**
     * A single thread runs every tick in turn, so two ticks never overlap.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> beeperHandler = null;
    private boolean isOnline = false;
    private boolean isFirst = true;
    /**
     * Cleared only by a config with code "0" whose recEnable is false or absent; while false, the
     * timer neither sends nor saves.
     */
    private boolean recEnable = true;
    /**
     * Written into each saved record: 0 after an interval check that sent no heartbeat, 1 once a
     * heartbeat goes out, and 1 before the first check.
     */
    private int isUpload = 1;
    /**
     * Ticks since the last interval check, reset to 0 whenever the check is reached.
     */
    AtomicInteger tickCount = new AtomicInteger(0);

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e("onCreate");
    }

    @Override
    public void onDestroy() {
        LogUtils.e("onDestroy");
        try {
            if (beeperHandler != null) {
                // Cancelling with interruption stops a tick in progress; shutdownNow then ends the
                // scheduler, so no timer can be scheduled on this instance again.
                beeperHandler.cancel(true);
                beeperHandler = null;
            }
        } catch (Throwable e) {
        }
        scheduler.shutdownNow();
        isOnline = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e("onBind");
        // Binding alone marks the client online, so uploads can begin without start().
        isOnline = true;
        return upBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.e("onUnbind");
        isOnline = false;
        return super.onUnbind(intent);
    }

    public class UpBinder extends Binder {

        /**
         * Sets isFirst so that the next transData fetches config again, and cancels the timer; the
         * scheduler stays alive, so initTimer can schedule a new one.
         */
        public void init() {
            isFirst = true;
            try {
                if (beeperHandler != null) {
                    beeperHandler.cancel(true);
                    beeperHandler = null;
                }
            } catch (Throwable e) {
            }
        }

        /**
         * Each call replaces the context, the model and the API client, but only the first call
         * after creation or init() stamps the model and fetches config; a later call without
         * init() leaves the running timer in place.
         */
        public void transData(DataUpModel dataUpModelSource, PreDefined context) {
            try {
                BaseService.this.context = context;
                dataUpModel = dataUpModelSource;
                BaseService.this.api = new API(BaseService.this.context);
                // Yields 0 while no PreDefined has been given.
                time_interval = keepSafeTime();
                if (isFirst && dataUpModel != null) {
                    dataUpModel.newReport_time();
                    dataUpModel.newRequest_uuid();
                    // The model carries seconds, so a 30000 ms interval is stored as 30.
                    dataUpModel.setInterval_time(time_interval / 1000);
                    isFirst = false;
                    getConfig(dataUpModel);
                }
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            LogUtils.e("transData");
        }

        public DataUpModel getDataUpModel() {
            return dataUpModel;
        }

        public void start() {
            LogUtils.e("start");
            isOnline = true;
        }

        public void stop() {
            LogUtils.e("stop");
            isOnline = false;

        }

    }

    // Fetches the remote config, then starts the timer and uploads stored data whatever the result
    private void getConfig(DataUpModel model) {
        api.getConfig(this, model, new APICallback() {
            @Override
            public void onSuccess(String body) {
                setConfig(body);
                initTimer();
                initTimeData();
                reportData(BaseService.this);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.printThrowable(t);
                initTimer();
                initTimeData();
                reportData(BaseService.this);
            }
        });
    }

    /**
     * Returns the PreDefined interval, the default if that is 0, or 0 when there is no context;
     * for example, a context interval of 0 yields ConstantTime.DEFAULT_TIME_INTERVAL.
     */
    private long keepSafeTime() {
        long interval = 0L;
        if (context != null) {
            interval = context.getIntervalTime();
            if (interval == 0L) {
                interval = ConstantTime.DEFAULT_TIME_INTERVAL;
            }
        }
        return interval;
    }

    /**
     * Same rule as keepSafeTime, applied to the minimum interval and its own default.
     */
    private long keepSafeMinimumTime() {
        long time = 0L;
        if (context != null) {
            time = context.getMinimumIntervalTime();
            if (time == 0L) {
                time = ConstantTime.MINIMUM_TIME_INTERVAL;
            }
        }
        return time;
    }

    /**
     * The config is applied only when its code is "0"; an empty body, another code or malformed
     * JSON leaves recEnable and time_interval unchanged.
     */
    private void setConfig(String config) {
        try {
            if (!TextUtils.isEmpty(config)) {
                LogUtils.e(config);
                JSONObject jsonObj = new JSONObject(config);
                String code = jsonObj.optString("code", "-1");
                if ("0".equals(code)) {
                    // optBoolean returns false for a missing key, so a config without recEnable
                    // switches recording off.
                    recEnable = jsonObj.optBoolean("recEnable");
                    // recRate is given in seconds, stored in milliseconds
                    time_interval = jsonObj.optLong("recRate", keepSafeTime() / 1000) * 1000;
                    // Clamps the interval from below; for example, recRate 5 gives 5000 ms, raised
                    // to 10000 if the minimum is 10000. With no context the minimum is 0 and no
                    // clamp applies.
                    long minimum_time_interval = keepSafeMinimumTime();
                    if (time_interval < minimum_time_interval) {
                        time_interval = minimum_time_interval;
                    }
                    // The timer reads its interval from BaseContext, not from time_interval.
                    BaseContext.getInstance().setRecRate(time_interval);
                }
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * On a pool thread, passes the BaseContext interval in seconds and 0 to
     * FileUtils.saveTotalTime, under directory and file names keyed by app id and uid.
     */
    private void saveTime() {
        RealTimeThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String time_sdCard_dirname = "sdk_time/" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    String time_memory_dirname = "time_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    String time_filename = "time_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    FileUtils.saveTotalTime(BaseService.this, time_sdCard_dirname,
                            time_memory_dirname, time_filename, BaseContext.getInstance().getTimeInterval() / 1000L, 0L);
                } catch (Throwable e) {
                    LogUtils.printThrowable(e);
                }
            }
        });
    }

    private void saveData() {
        RealTimeThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // These names match the ones reportData reads, so what is saved here is
                    // uploaded on a later config fetch.
                    String data_sdCard_dirname = "sdk_data/" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    String data_memory_dirname = "data_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    // The yyyyMMdd suffix groups records by day; reportData sends this suffix as
                    // ctime.
                    String data_filename = "data_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid() +
                            "_" + FileUtils.getCurDate(BaseContext.getInstance().getSystemTime(), "yyyyMMdd");

                    Map<String, String> params = new HashMap<>();
                    params.put("systemTimestamp", "" + BaseContext.getInstance().getSystemTime());
                    params.put("appId", dataUpModel.getApp_id());
                    params.put("uid", dataUpModel.getUid());
                    //buvid
                    params.put("buvid", dataUpModel.getCur_buvid());
                    params.put("timeInterval", "" + dataUpModel.getInterval_time());
                    params.put("sdkVer", dataUpModel.getSdk_ver());
                    params.put("clientRequestId", BaseContext.getInstance().getClientRequestId());
                    params.put("client_request_udid", BaseContext.getInstance().getClientRequestUdid());
                    params.put("isUpload", isUpload + "");
                    FileUtils.save(BaseService.this, data_sdCard_dirname,
                            data_memory_dirname, data_filename, params);
                    // Runs after the save, so each record carries the udid set by the previous
                    // save and the current model's value is used next time.
                    BaseContext.getInstance().setClientRequestUdid(dataUpModel.getClient_request_uuid());
                } catch (Throwable e) {
                    LogUtils.printThrowable(e);
                }
            }
        });
    }

    // Loads the stored totals into BaseContext
    private void initTimeData() {
        RealTimeThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared before loading, so BaseContext holds only the totals stored for this
                    // app id and uid.
                    BaseContext.getInstance().clear();
                    String time_sdCard_dirname = "sdk_time/" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    String time_memory_dirname = "time_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    String time_filename = "time_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    // The last argument picks which stored total is read: 1 total time, 2 success
                    // time, 3 count, 4 system time, as the setters show.
                    BaseContext.getInstance().setTotal_time(FileUtils.getTotalNum(BaseService.this, time_sdCard_dirname,
                            time_memory_dirname, time_filename, 1));
                    BaseContext.getInstance().setTotal_success_time(FileUtils.getTotalNum(BaseService.this, time_sdCard_dirname,
                            time_memory_dirname, time_filename, 2));
                    BaseContext.getInstance().setTotal_count(FileUtils.getTotalNum(BaseService.this, time_sdCard_dirname,
                            time_memory_dirname, time_filename, 3));
                    BaseContext.getInstance().setSystem_time(FileUtils.getTotalNum(BaseService.this, time_sdCard_dirname,
                            time_memory_dirname, time_filename, 4));
                } catch (Throwable e) {
                    LogUtils.printThrowable(e);
                }
            }
        });

    }

    /**
     * The first tick runs one second after scheduling, then once per second; because initTimeData
     * runs on another thread, early ticks may see BaseContext before its totals are loaded.
     */
    private void initTimer() {
        try {
            final Runnable beeper = new Runnable() {
                public void run() {
                    int timerIndex = tickCount.incrementAndGet();
                    try {
                        // Publishes the tick count to BaseContext each second; a failure there is
                        // ignored so the tick still runs.
                        BaseContext.getInstance().setTimerIndex(timerIndex);
                    } catch (Throwable e) {
                    }
                    // The timer ticks once per second, so this matches once every
                    // getTimeInterval()/1000 ticks; a 30000 ms interval gives a check on tick 30,
                    // after which the count restarts from 0. A count already past a new, shorter
                    // interval matches on the next tick.
                    if (timerIndex >= (BaseContext.getInstance().getTimeInterval() / 1000L)) {
                        tickCount.set(0);
                        // When offline or disabled, nothing is saved and the online and offline
                        // counts are not reset, so they keep growing into the next interval.
                        if (isOnline && recEnable) {
                            isUpload = 0;
                            // Seconds not spent online during this interval
                            long offlineNum = BaseContext.getInstance().getOfflineIndex() +
                                    ((BaseContext.getInstance().getTimeInterval() / 1000L) - BaseContext.getInstance().getOnlineIndex());
                            // With no exact time set, the threshold is the whole interval in
                            // seconds.
                            long exactTime = 0L != BaseContext.getInstance().getExactTime() ?
                                    BaseContext.getInstance().getExactTime() :
                                    BaseContext.getInstance().getTimeInterval() / 1000L;
                            // Outside exact mode every interval sends a heartbeat; in exact mode,
                            // with a 30 s interval, offline index 5 and online index 20,
                            // offlineNum is 5 + (30 − 20) = 15, below the 30 s fallback, so no
                            // heartbeat is sent and isUpload stays 0.
                            if (!BaseContext.getInstance().getIsExact() || offlineNum >= exactTime) {
                                LogUtils.e("heartBeat");
                                isUpload = 1;
                                dataUpModel.newReport_time();
                                dataUpModel.newRequest_uuid();
                                // The model is refreshed with a new report time, request id, count
                                // and the BaseContext totals before it is sent.
                                dataUpModel.clientCountIncrease();
                                dataUpModel.setInterval_time(BaseContext.getInstance().getTimeInterval() / 1000);
                                dataUpModel.setTotal_count(BaseContext.getInstance().getTotal_count() + "");
                                dataUpModel.setTotal_success_time(BaseContext.getInstance().getTotal_success_time() + "");
                                dataUpModel.setTotal_time(BaseContext.getInstance().getTotal_time() + "");
                                api.heartBeat(dataUpModel, context, BaseService.this);
                            }
                            // A record is saved at every online check, whether or not a heartbeat
                            // went out, with isUpload showing which.
                            saveData();
                            BaseContext.getInstance().setOnlineIndex(0);
                            BaseContext.getInstance().setOfflineIndex(0);
                        }
                    }
                }
            };
            // The handle is kept so that init() and onDestroy() can cancel this schedule.
            beeperHandler = scheduler.scheduleAtFixedRate(beeper, 1, 1, TimeUnit.SECONDS);
        } catch (Throwable e) {
            LogUtils.printThrowable(e);
        }
    }

    /**
     * On a pool thread, lists the saved data files, and for each one deserializes its record list,
     * turns it into a JSON array, Base64-encodes it and posts it with uid, game id, appkey and the
     * file's date; a file is deleted only when the server answers code "0", so files that fail
     * stay on disk for a later call.
     */
    private void reportData(final Context context) {
        RealTimeThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String data_sdCard_dirname = "sdk_data/" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    String data_memory_dirname = "data_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    ArrayList<String> list = FileUtils.getFiles2OldCurData(context, data_memory_dirname);
                    if (list == null || list.size() == 0)
                        return;

                    for (int i = 0; i < list.size(); i++) {
                        String filePath = list.get(i);
                        // The bare file name is used both to read from the memory directory and to
                        // delete later; it is final so each callback deletes its own file.
                        final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        LinkedList<Map<String, String>> linkedList = (LinkedList<Map<String, String>>) SerializeUtils.deSerialization(
                                FileUtils.readFileData2Memory(context, fileName, data_memory_dirname));
                        // An empty or unreadable file is skipped, so later files are still sent.
                        if (linkedList == null || linkedList.size() == 0)
                            continue;
                        // Turns the list's toString() output into a JSON array string
                        String jsonStr = linkedList.toString().replace("{", "{\"").replace("}", "\"}")
                                .replace("=", "\":\"").replace(", ", "\",\"").replace("}\",\"{", "},{");
                        // Built from the list above: [{a=1, b=2}] becomes [{"a":"1","b":"2"}], and
                        // [{a=1}, {b=2}] becomes [{"a":"1"},{"b":"2"}]. Base64.DEFAULT inserts
                        // line breaks, which are stripped so the content is one line.
                        String content = Base64.encodeToString(jsonStr.getBytes(), Base64.DEFAULT).replaceAll("\n", "");
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("uid", dataUpModel.getUid());
                        params.put("game_id", dataUpModel.getApp_id());
                        // date suffix of the file name
                        String ctime = fileName.substring(fileName.lastIndexOf("_") + 1);
                        // The yyyyMMdd part that saveData added to the name.
                        params.put("ctime", ctime);
                        params.put("appkey", dataUpModel.getAppkey());
                        params.put("content", content);
                        api.reportData(context, params, new APICallback() {
                            @Override
                            public void onSuccess(String body) {
                                // An empty body, a non-zero code or a parse error leaves the file
                                // in place.
                                if (!TextUtils.isEmpty(body)) {
                                    try {
                                        JSONObject jsonObj = new JSONObject(body);
                                        String code = jsonObj.optString("code", "-1");
                                        if ("0".equals(code)) {
                                            FileUtils.deleteFile(context, data_sdCard_dirname,
                                                    data_memory_dirname, fileName, false);
                                        }
                                    } catch (Throwable t) {
                                        LogUtils.printThrowable(t);
                                    }
                                }

                            }

                            @Override
                            public void onFail(Throwable t) {
                                // A failed request only logs; the loop has already moved on, so
                                // other files are still sent.
                                LogUtils.printThrowable(t);
                            }
                        });
                    }

                } catch (Throwable e) {
                    LogUtils.printThrowable(e);
                }
            }
        });
    }

}

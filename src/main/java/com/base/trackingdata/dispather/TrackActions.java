/*
 * Runs as a lazily created singleton that turns TrackModel events into BaseBean rows and puts them
 * on EventMessageQueue. A TrackTimer callback also enqueues a message on every tick. The
 * constructor loads the local config, starts that timer, prunes stored rows, updates old
 * unreported ones and reports init info. Report outcomes come back through resetReportState. A
 * success restores the initial timer interval, and a failure roughly doubles it with random
 * jitter, up to the configured maximum.
 */
package com.base.trackingdata.dispather;

import android.content.Context;
import android.text.TextUtils;

import com.base.trackingdata.Track;
import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.config.TrackConfigHelper;
import com.base.trackingdata.constants.GlobeContext;
import com.base.trackingdata.constants.TrackConstants;
import com.base.trackingdata.constants.TrackType;
import com.base.trackingdata.model.TrackModel;
import com.base.trackingdata.mq.EventMessage;
import com.base.trackingdata.mq.EventMessageQueue;
import com.base.trackingdata.report.ReportTrackInfo;
import com.base.trackingdata.storage.database.BaseBean;
import com.base.trackingdata.storage.database.DbDataHelper;
import com.base.trackingdata.utils.TrackId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 功能描述：埋点的操作 读写删除更新
 */

public class TrackActions implements TrackControlCenter {

    public static final String WRITE = "write";  //这条数据产生之后是否需要上报
    public static final int STATE_FAILED = 0X1345;
    public static final int STATE_SUCCESS = 0X2487;
    /**
     * Sequence counters shared by all events: formatBaseBean stamps the current value, then
     * acceptInfo increments, so the first bean of each kind gets 0.
     */
    public static int SN_REAL_TIME = 0;
    public static int SN_FIXED_ITEM = 0;
    private static TrackActions trackActions;
    private TrackConfig trackConfig;
    private long interval; //轮询的频率
    /**
     * These start from TrackConstants and are overwritten from the config in the constructor.
     */
    private long maxInterval = Integer.parseInt(TrackConstants.MAXNTERVAL);//最大的轮询间隔
    private long initInterval = Integer.parseInt(TrackConstants.INTERVAL);//最小的轮询间隔
    private long currentInterval = Integer.parseInt(TrackConstants.INTERVAL);//当前的轮询间隔


    /**
     * Runs on each timer tick and enqueues an EventMessage of type 2 with no bean.
     */
    private TrackTimer.TrackLooperCallback callback = new TrackTimer.TrackLooperCallback() {

        @Override
        public void onCallback() {
            EventMessage eventMessage = new EventMessage(2);
            EventMessageQueue.getInstance().put(eventMessage);
        }
    };

    /**
     * Any exception, such as a non-numeric interval, is swallowed and skips the remaining steps.
     * The fields then keep their defaults, and the timer may never start.
     */
    private TrackActions() {

        try {
            trackConfig = TrackConfigHelper.getLocalConfig(Track.getRemoteSDKConfig());
            interval = Long.parseLong(trackConfig.getInterval());
            maxInterval = Long.parseLong(trackConfig.getMaxinterval());
            // With a configured interval of 0, the timer runs at the 10 s default, but the
            // interval field stays 0. reportFailure then never backs off.
            if (0 != interval) {
                initInterval = interval; //记住最小的轮询时间 方便后续的比较
                currentInterval = interval; //设置当前时间
                TrackTimer.getInstance().setCallback(callback).setInterval(interval * 1000).start();
            } else {
                TrackTimer.getInstance().setCallback(callback).setInterval(Long.parseLong(TrackConstants.INTERVAL) * 1000).start();
            }
            if (trackConfig.getLocal_max_count() != null) {
                // A local_max_count of 0 means no pruning.
                if (Long.parseLong(trackConfig.getLocal_max_count()) == 0) {

                } else {
                    DbDataHelper.getInstance().deleteTrackInfo(GlobeContext.getGlobeContext(), trackConfig);//删除老数据和记录的条数
                }

            }

            if (trackConfig.getLog_stale() != null) {
                long logStale = Long.parseLong(trackConfig.getLog_stale());
                // A log_stale of -1 skips the update. Otherwise the cutoff is now minus logStale
                // in milliseconds: with 10000, it is 10 s before now.
                if (logStale == -1) {

                } else {
                    DbDataHelper.getInstance().updateOverData(GlobeContext.getGlobeContext(), System.currentTimeMillis() - logStale); //更新之前没有正常上报的数据
                }
            }
            ReportTrackInfo.getInstance(GlobeContext.getGlobeContext()).reportInitInfo(trackConfig);
        } catch (Exception e) {

        }
    }

    /**
     * Synchronized on the class, so the constructor's setup runs once even when first calls race.
     */
    public static synchronized TrackActions getInstance() {
        if (null == trackActions) {
            trackActions = new TrackActions();
        }
        return trackActions;
    }

    /**
     * 采集到埋点动作发送过来的事件
     *
     * @param trackModel
     */
    public synchronized void acceptInfo(TrackModel trackModel) {
        if (null == trackModel) {
            return;
        }
        // The config is read again on every event, so changes reach acceptInfo without recreating
        // the singleton.
        TrackConfig trackConfig = TrackConfigHelper.getLocalConfig(Track.getRemoteSDKConfig());
        BaseBean baseBean = formatBaseBean(trackModel);
        // With sampling on, only PRODUCT and BI types stay focus, and this overrides the model's
        // force flag. White-listed event ids are then forced to focus either way.
        if (Track.isSample) {
            baseBean.setIs_focus("PRODUCT".equals(baseBean.getLogType()) || "BI".equals(baseBean.getLogType()));
        }
        if (Track.WHITE_EVENT_ID.contains(baseBean.getEventId())) {
            baseBean.setIs_focus(true);
        }

        // A null cache_threshold drops the event: nothing is enqueued. Focus events go as message
        // state 3 and all others as state 1.
        if (trackConfig.getCache_threshold() != null) {
            int state = baseBean.isIs_focus() ? 3 : 1;
            // The counter incremented follows the final focus flag, while formatBaseBean chose the
            // stamped counter from the model's force flag; sampling or the white list can make
            // these differ.
            updateSN(baseBean.isIs_focus());
            EventMessage eventMessage = new EventMessage(state, baseBean);
            EventMessageQueue.getInstance().put(eventMessage);
            return ;
        }

    }

    private static void updateSN(boolean isRealTime){
        if(isRealTime){
            SN_REAL_TIME++;
        }else{
            SN_FIXED_ITEM++;
        }
    }

    /**
     * This also changes the caller's TrackModel, adding pressValue to its extension map or
     * creating that map. A failure while building either JSON block is swallowed and leaves that
     * field unset.
     */
    public synchronized BaseBean formatBaseBean(TrackModel trackModel) {
        BaseBean baseBean = new BaseBean();
        baseBean.setLogLevel(trackModel.getLogLevel());
        baseBean.setPageName(trackModel.getPage_name());
        baseBean.setEventId(trackModel.getEvent_id());
        baseBean.setLogType(trackModel.getTrackType());
        baseBean.setLogTime(trackModel.getLogTime());
        //产生唯一标识符
        baseBean.setGame_id(UUID.randomUUID().toString());
        baseBean.setIsWrite(WRITE);
        baseBean.setModel_name(trackModel.getModel_name());
        baseBean.setTrace_id(TrackId.getTrackId());
        baseBean.setIs_focus(trackModel.isForce());
        baseBean.setUser_id(TextUtils.isEmpty(Track.user_id) ? "" : Track.user_id);

        //统计按压的次数,存储在动作扩展字段中
        if (trackModel.getExtension() != null) {
            trackModel.getExtension().put("pressValue", TrackWindowCallBack.pressValue);
        } else {
            Map<String, String> extension = new HashMap<>();
            extension.put("pressValue", TrackWindowCallBack.pressValue);
            trackModel.setExtension(extension);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            Map<String, String> extenMap = trackModel.getExtension();
            Iterator<Map.Entry<String, String>> iterator = extenMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                jsonObject.put(next.getKey(), next.getValue());
            }
            baseBean.setTrackDetail(jsonObject.toString());
        } catch (Exception e) {

        }
        JSONObject jsonObjectSystem = new JSONObject();
        try {
            Map<String, String> systemInfo;
            // A null track type throws here and is caught, leaving device info unset. SYSTEM
            // events take the full device info and others the common set; entries with empty
            // values are skipped.
            if (trackModel.getTrackType().equals(TrackType.SYSTEM.getType())) {
                systemInfo = trackModel.getAllSystemDeviceInfo();
            } else {
                systemInfo = trackModel.getCommonDeviceInfo();
            }
            Iterator<Map.Entry<String, String>> iterator = systemInfo.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                if (!TextUtils.isEmpty(next.getValue())) {
                    jsonObjectSystem.put(next.getKey(), next.getValue());
                }

            }
            baseBean.setDeviceInfo(jsonObjectSystem.toString());
        } catch (Exception e) {

        }
        if(trackModel.isForce()){
            baseBean.setTrackSn(SN_REAL_TIME);
        }else{
            baseBean.setTrackSn(SN_FIXED_ITEM);
        }

        return baseBean;
    }

    /**
     * initialDelay is not used. Only the timer's interval changes, converted from seconds to
     * milliseconds.
     */
    private void resetTimer(long initialDelay, long intervalSeconds) {
        TrackTimer.getInstance().setInterval(intervalSeconds * 1000);
    }

    @Override
    public void writeTrackInfo(BaseBean baseBean, Context context) {
        DbDataHelper.getInstance().insert(context, baseBean);
    }

    @Override
    public void readTrackInfo(Context context) {
        TrackConfig trackConfig = TrackConfigHelper.getLocalConfig(Track.getRemoteSDKConfig());
        ReportTrackInfo.getInstance(context).reportTimerInfo(trackConfig);

    }

    /**
     * 上报结束就接着轮询
     *
     * @param state
     */
    public synchronized void resetReportState(int state) {
        if (state == TrackActions.STATE_SUCCESS) {
            reportSuccess();
        } else if (state == TrackActions.STATE_FAILED) {
            reportFailure();
        }
    }

    /**
     * This acts only after a backoff has raised currentInterval above initInterval.
     */
    private void reportSuccess() { //按照最小的时间进行上报
        if (currentInterval > initInterval) {  //当前的时间大于初始的时间
            resetTimer(initInterval, initInterval);//设置成初始的轮询时间
            currentInterval = initInterval;//将当前的轮询时间设置成初始的轮循时间
            interval = currentInterval;
        }
    }

    /**
     * Example with interval 10 and max 300: the first failure gives 20 plus a random 0–9, say 25,
     * and the next gives 50 plus 0–24. If the result passes 300, the timer gets 300, but interval
     * and currentInterval keep the larger value. Further failures then do nothing until a success
     * resets them.
     */
    private void reportFailure() {
        try {
            if (currentInterval < maxInterval) {//当前时间小于最大时间
                if (interval != 0 && maxInterval != 0) { //时间不为零
                    interval = interval * 2 + new Random().nextInt((int) interval);
                    currentInterval = interval;
                    if (interval < maxInterval) { //小于最大的间隔时间
                        resetTimer(interval, interval);//计算轮询频率
                    } else {
                        resetTimer(maxInterval, maxInterval); //直接赋予最大的轮询频率
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}

/*
 * Reads stored track beans, turns each into a report model with a flat key/value map, serialises
 * them to JSON, signs the body and posts it through TrackApi. The init/manual and timer paths
 * query a batch filtered by the configured log level. dispatcherLog then splits the batch into
 * probe-network, BI and normal groups, and each group goes to its own URL or topic; on success its
 * beans are passed to DataBaseManager.updateList. Quick reports send one bean without batching.
 * Only the first resetTimer call changes the timer interval, because this class never sets
 * canResetTimer back to true.
 */
package com.base.trackingdata.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.base.trackingdata.Track;
import com.base.trackingdata.api.TrackApi;
import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.constants.LogLevel;
import com.base.trackingdata.constants.TrackConstants;
import com.base.trackingdata.constants.TrackType;
import com.base.trackingdata.dispather.TrackActions;
import com.base.trackingdata.dispather.TrackTimer;
import com.base.trackingdata.http.StringCallback;
import com.base.trackingdata.model.ReportModel;
import com.base.trackingdata.storage.database.BaseBean;
import com.base.trackingdata.storage.database.DataBaseManager;
import com.base.trackingdata.storage.database.DbDataHelper;
import com.base.trackingdata.utils.SingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报类
 */
public class ReportTrackInfo implements ReportTrack, ReportStatus {

    /**
     * Shared instance; the context from the first getInstance call is kept and later contexts are
     * ignored.
     */
    private static ReportTrackInfo reportTrackInfor;
    /**
     * Timer period in seconds (resetTimer multiplies it by 1000). It starts at 1 and becomes
     * INTERVAL once a timer run finds nothing to send.
     */
    private long sampleTime = 1;
    /**
     * Cleared by the first resetTimer call, which makes every later call do nothing.
     */
    private boolean canResetTimer = true;
    /**
     * Used for database queries and updates; reportSuccess and reportFailure do nothing while it
     * is null.
     */
    private Context context;

    public ReportTrackInfo(Context context) {
        this.context = context;
    }

    public static synchronized ReportTrackInfo getInstance(Context context) {
        if (reportTrackInfor == null) {
            reportTrackInfor = new ReportTrackInfo(context);
        }
        return reportTrackInfor;
    }

    /**
     * 日志上报接口，初始化上报+手动上报
     *
     * @param trackConfig
     */
    @Override
    public void reportInitInfo(TrackConfig trackConfig) {

        // Only the exact string "false" stops reporting; null or any other value goes on.
        // trackConfig must be non-null here, because its getter is called directly.
        if ("false".equals(trackConfig.getLog_enable())) {
            return;
        }
        // With the remote switch off nothing is queried or sent, so stored beans wait for a later
        // call.
        if (!Track.isOpenRemote) {
            return;
        }
        int count = 0;
        // getBatchCount gives the batch count, or 40 by default. Only an exact 1000 is used as
        // is; any other value is replaced by the helper's count. A non-numeric batch_count throws
        // NumberFormatException out of this method.
        if (getBatchCount(trackConfig) == Integer.parseInt(TrackConstants.MAXREPORTCOUNT)) {
            count = Integer.parseInt(TrackConstants.MAXREPORTCOUNT);
        } else {
            count = ReportTrackHelper.calculateSendCount(context, trackConfig);
        }
        // A null log level gives a null list, which prepareRequest rejects, so nothing is sent.
        List<BaseBean> beans = getReportData(trackConfig, count);
        boolean isPrepare = prepareRequest(trackConfig, beans);
        if (!isPrepare) {
            return;
        } else {
            dispatcherLog(beans);
        }
    }


    /**
     * 将上报返回的list分发，上报到不同的地址
     *
     * @param baseBeans
     */
    private void dispatcherLog(List<BaseBean> baseBeans) {
        // Checks run in order, so a bean whose pageName equals the probe-network event ID goes to
        // netLog even if its log type is BI.
        List<BaseBean> normalLog = new ArrayList<>();
        List<BaseBean> netLog = new ArrayList<>();
        List<BaseBean> biLog = new ArrayList<>();

        for (BaseBean baseBean : baseBeans) {
            if (TrackConstants.PROBE_NETWORK_EVENT_ID.equals(baseBean.pageName)) {
                netLog.add(baseBean);
            } else if (TrackType.BI.getType().equals(baseBean.getLogType())) {
                biLog.add(baseBean);
            } else {
                normalLog.add(baseBean);
            }
        }

        // All three groups are always passed on; an empty group returns early inside its request
        // method.
        requestInfo(normalLog);
        requestProbeNetworkInfo(netLog);
        requestBIInfo(biLog);
    }

    /**
     * 定时器定时上报
     *
     * @param trackConfig
     */
    @Override
    public void reportTimerInfo(TrackConfig trackConfig) {
        // Same "false" check as reportInitInfo; trackConfig must be non-null.
        if ("false".equals(trackConfig.getLog_enable())) {
            return;
        }
        if (!Track.isOpenRemote) {
            return;
        }
        // Unlike reportInitInfo, the raw batch count is used without the helper's adjustment, so
        // the default gives up to 40 beans.
        int count = getBatchCount(trackConfig);
        List<BaseBean> beans = getReportData(trackConfig, count);
        // A null or empty result switches the period to INTERVAL seconds, but only if resetTimer
        // has not already run once.
        if (beans != null) {
            if (beans.size() > 0) {
                dispatcherLog(beans);
            } else {
                sampleTime = Integer.parseInt(TrackConstants.INTERVAL);
                resetTimer(sampleTime);
            }
        } else {
            sampleTime = Integer.parseInt(TrackConstants.INTERVAL);
            resetTimer(sampleTime);
        }
    }

    /**
     * 重点关注消息，崩溃日志不受远程上报开关限制
     *
     * @param baseBean
     */
    @Override
    public void reportQuickInfo(BaseBean baseBean) {
        // A bean whose eventId is "java_crash" passes even with the remote switch off; it still
        // has to pass isSampleTrack.
        if (!Track.isOpenRemote && !"java_crash".equals(baseBean.eventId)) {
            return;
        }
        requestInfo(baseBean);
    }

    /**
     * 检测是否可以上报
     *
     * @param trackConfig 配置
     */
    private boolean prepareRequest(TrackConfig trackConfig, List<BaseBean> beans) {
        // Only a non-null, non-empty list allows sending; trackConfig plays no part.
        return !(beans == null || beans.isEmpty());
    }

    /**
     * 批量上报条数，未配置时取默认值
     *
     * @param trackConfig
     * @return
     */
    private int getBatchCount(TrackConfig trackConfig) {
        // A null config or an unset batch_count gives the default BACHCOUNT; a non-numeric
        // batch_count throws NumberFormatException.
        if (trackConfig == null) {
            return Integer.parseInt(TrackConstants.BACHCOUNT);
        }
        if (trackConfig.getBatch_count() != null) {
            return Integer.parseInt(trackConfig.getBatch_count());
        } else {
            return Integer.parseInt(TrackConstants.BACHCOUNT);
        }
    }

    /**
     * 获取上报数据
     */
    private List<BaseBean> getReportData(TrackConfig trackConfig, int count) {
        List<BaseBean> baseBeanList = null;
        if (trackConfig.getLog_level() == null) {
            return baseBeanList;
        }
        // Levels "2", "3" and "4" filter the query by level; any other non-null value, for example
        // "1", queries the count with no level filter.
        switch (trackConfig.getLog_level()) {
            case "2":
                baseBeanList = DbDataHelper.getInstance().queryCountBean(context, LogLevel.normal.getLevel(), count);
                break;
            case "3":
                baseBeanList = DbDataHelper.getInstance().queryCountBean(context, LogLevel.important.getLevel(), count);
                break;
            case "4":
                baseBeanList = DbDataHelper.getInstance().queryCountBean(context, LogLevel.full.getLevel(), count);
                break;
            default:
                baseBeanList = DbDataHelper.getInstance().queryCountBean(context, count);
                break;
        }
        return baseBeanList;
    }

    /**
     * 根据规范组装数据，并请求接口，回调里面去移除数据库内容
     *
     * @param baseBeanList
     */
    private synchronized void requestInfo(List<BaseBean> baseBeanList) {
        // Synchronized on the shared instance, so the batch senders and the single-bean sender
        // never build requests at the same time.
        if (baseBeanList == null) {
            return;
        }
        if (!(baseBeanList.size() > 0)) {
            return;
        }
        String flumeStr = "";
        List<ReportModel> reportModelList = new ArrayList<>();
        try {
            for (int i = 0; i < baseBeanList.size(); i++) {
                // A bean that cannot be sampled or formatted is left out; the rest are still sent.
                try {
                    if (isSampleTrack(baseBeanList.get(i))) {
                        reportModelList.add(formatReportData(baseBeanList.get(i)));
                    }
                } catch (Exception e) {
                }
            }
            //以上发现都未通过采样，所以不上报日志
            if (reportModelList.isEmpty()) {
                return;
            }
            flumeStr = toReportModeJsonString(reportModelList);
        } catch (Exception e) {
        }
        // The signature covers the exact body string that is sent.
        String sign = SingUtils.signAlgorithm(flumeStr);
        TrackApi.reportInfo(Track.reportUrl, TrackConstants.APPID, TrackConstants.TOPICID,
                sign, flumeStr, new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            //成功之后，移除数据库内容
                            ReportTrackInfo.this.reportSuccess();
                            // Passes the whole input list, including beans that sampling or
                            // formatting left out of the body.
                            DataBaseManager.getInstance(context).updateList(baseBeanList);
                            //成功之后，打印响应日志，并验证上报内容正确性
                            if (Track.mPrintCallback != null) {
                                for (int i = 0; i < reportModelList.size(); i++) {
                                    if ("PRODUCT".equals(reportModelList.get(i).getKvs().get("log_type"))) {
                                        Track.mPrintCallback.print(reportModelList.get(i).getKvs().get("event_id"), reportModelList.get(i).getKvs());
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Errors are ignored, so the beans are not updated and reportFailure is not
                    // called.
                    @Override
                    public void onError(Exception exception) {
                    }
                });
    }

    /**
     * 根据规范组装数据，并请求接口，回调里面去移除数据库内容,归属于BI域内
     *
     * @param baseBeanList
     */
    private synchronized void requestBIInfo(List<BaseBean> baseBeanList) {
        if (baseBeanList == null) {
            return;
        }
        if (!(baseBeanList.size() > 0)) {
            return;
        }
        String flumeStr = "";
        List<ReportModel> reportModelList = new ArrayList<>();
        try {
            for (int i = 0; i < baseBeanList.size(); i++) {
                // A bean that cannot be sampled or formatted is left out; the rest are still sent.
                try {
                    if (isSampleTrack(baseBeanList.get(i))) {
                        reportModelList.add(formatReportData(baseBeanList.get(i)));
                    }
                } catch (Exception e) {
                }
            }
            //以上发现都未通过采样，所以不上报日志
            if (reportModelList.isEmpty()) {
                return;
            }
            // dispatcherLog sends only BI beans here, so the first bean decides the format for all
            // of them: BI uses the appid/data wrapper.
            if (TrackType.BI.getType().equals(baseBeanList.get(0).getLogType())) {
                flumeStr = reportMode2JsonString(reportModelList);
            } else {
                flumeStr = toReportModeJsonString(reportModelList);
            }
        } catch (Throwable e) {
        }
        String sign = SingUtils.signAlgorithm(flumeStr);
        // Goes to the BI URL with the normal topic. Unlike the other two batch senders, success
        // does not call reportSuccess.
        TrackApi.reportInfo(Track.biReportUrl, TrackConstants.APPID, TrackConstants.TOPICID,
                sign, flumeStr, new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            //成功之后，移除数据库内容
                            DataBaseManager.getInstance(context).updateList(baseBeanList);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                    }
                });
    }

    /**
     * 探测网络信息
     *
     * @param baseBeanList
     */
    private synchronized void requestProbeNetworkInfo(List<BaseBean> baseBeanList) {
        if (baseBeanList == null) {
            return;
        }
        if (!(baseBeanList.size() > 0)) {
            return;
        }
        String flumeStr = "";
        List<ReportModel> reportModelList = new ArrayList<>();
        try {
            for (int i = 0; i < baseBeanList.size(); i++) {
                // A bean that cannot be sampled or formatted is left out; the rest are still sent.
                try {
                    if (isSampleTrack(baseBeanList.get(i))) {
                        reportModelList.add(formatReportData(baseBeanList.get(i)));
                    }
                } catch (Exception e) {
                }
            }
            //以上发现都未通过采样，所以不上报日志
            if (reportModelList.isEmpty()) {
                return;
            }
            flumeStr = toReportModeJsonString(reportModelList);
        } catch (Exception e) {
        }
        String sign = SingUtils.signAlgorithm(flumeStr);
        // Same URL as normal logs, but with the probe-network topic.
        TrackApi.reportInfo(Track.reportUrl, TrackConstants.APPID, TrackConstants.TOPIC_ID_PROBE_NETWORK,
                sign, flumeStr, new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            //成功之后，移除数据库内容
                            ReportTrackInfo.this.reportSuccess();
                            DataBaseManager.getInstance(context).updateList(baseBeanList);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                    }
                });
    }

    /**
     * 对不同等级的日志进行采样
     *
     * @param baseBean 日志内容
     * @return true 则需要上报
     */
    private boolean isSampleTrack(BaseBean baseBean) {
        if (baseBean == null) {
            return false;
        }
        // With the whitelist on, every bean passes regardless of level, and each call tries
        // resetTimer with the current sampleTime (only the first call takes effect).
        if (Track.logWhiteList) {
            resetTimer(sampleTime);
            return true;
        }
        // Levels "1" to "4" each map to their own Track flag; any other string is rejected. A null
        // level makes the switch throw NullPointerException, which the batch loops catch by
        // dropping the bean.
        switch (baseBean.getLogLevel()) {
            case "1":
                return Track.logLevelDispensable;
            case "2":
                return Track.logLevelNormal;
            case "3":
                return Track.logLevelImportant;
            case "4":
                return Track.logLevelFull;
            default:
                break;
        }
        return false;
    }

    /**
     * 单条信息上报
     */
    private synchronized void requestInfo(BaseBean baseBean) {
        // Sampling applies to quick reports too, so a bean at a disabled level is neither sent nor
        // updated.
        if (!isSampleTrack(baseBean)) {
            return;
        }
        ReportModel reportModel = formatReportData(baseBean);
        List<ReportModel> list = new ArrayList<>();
        list.add(reportModel);
        String body = "";
        // BI beans use the appid/data wrapper; all others use the logs wrapper.
        if (TrackType.BI.getType().equals(baseBean.getLogType())) {
            body = reportMode2JsonString(list);
        } else {
            body = toReportModeJsonString(list);
        }
        String sign = SingUtils.signAlgorithm(body);
        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // On success only this one bean is updated; reportSuccess is not called on
                    // this path.
                    DataBaseManager.getInstance(context).update(baseBean);
                    if ("PRODUCT".equals(baseBean.getLogType()) && Track.mPrintCallback != null) {
                        Track.mPrintCallback.print(baseBean.getEventId(), list.get(0).getKvs());
                    }
                } catch (Exception e) {
                    Log.d("TAG", "report_failed: " + e.getMessage());
                }
            }

            @Override
            public void onError(Exception exception) {
                Log.d("TAG", "report_failed: " + exception.getMessage());
            }
        };
        // Probe routing here searches the serialised body for the probe event ID, not just
        // pageName, so that ID appearing anywhere in the body, for example inside extensions,
        // sends it to the probe topic.
        if (body.contains(TrackConstants.PROBE_NETWORK_EVENT_ID)) {
            requestProbeNetworkInfo(body, sign, stringCallback);
        } else if (TrackType.BI.getType().equals(baseBean.getLogType())) {
            TrackApi.reportInfo(Track.biReportUrl, TrackConstants.APPID, TrackConstants.TOPICID, sign, body, stringCallback);
        } else {
            TrackApi.reportInfo(Track.reportUrl, TrackConstants.APPID, TrackConstants.TOPICID, sign, body, stringCallback);
        }
    }

    private void requestProbeNetworkInfo(String body, String sign, StringCallback stringCallback) {
        TrackApi.reportInfo(Track.reportUrl, TrackConstants.APPID, TrackConstants.TOPIC_ID_PROBE_NETWORK, sign, body, stringCallback);
    }

    /**
     * 将ReportModel类改为规定的格式
     *
     * @param logList
     * @return
     */
    private String toReportModeJsonString(List<ReportModel> logList) {
        if (logList == null) {
            return "";
        }
        String flumeStr = "";
        try {
            JSONObject body = new JSONObject();
            JSONArray logs = new JSONArray();
            // logs is attached before it is filled; put keeps the same array object, so entries
            // added later are part of the output.
            body.put("logs", logs);
            for (ReportModel model : logList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("level", model.getLevel());
                jsonObject.put("trace_id", model.getTrace_id());
                jsonObject.put("log_id", model.getLog_id());
                jsonObject.put("ts", model.getTs());
                //kvs内容处理。如果需要优化，尽可能去除此处和循环，因为转化太多，会降低效率
                JSONObject kvsJsonObject = new JSONObject();
                Map<String, String> kvs = model.getKvs();
                // getKvs must be non-null; formatReportData always sets a map.
                for (Map.Entry<String, String> entry : kvs.entrySet()) {
                    kvsJsonObject.put(entry.getKey(), entry.getValue());
                }
                jsonObject.put("kvs", kvsJsonObject);
                logs.put(jsonObject);
            }
            flumeStr = body.toString();
        } catch (Exception e) {
            return "";
        }
        return flumeStr;
    }

    /**
     * 将ReportModel类改为规定的格式,用于BI日志
     *
     * @param logList
     * @return
     */
    private String reportMode2JsonString(List<ReportModel> logList) {
        if (logList == null) {
            return "";
        }
        String flumeStr = "";
        try {
            JSONObject body = new JSONObject();
            JSONArray logs = new JSONArray();
            // The game id from the delegate sits at the top level, and the entries go under "data"
            // instead of "logs".
            body.put("appid", Track.mDelegate.getGameId());
            body.put("data", logs);
            for (ReportModel model : logList) {
                JSONObject jsonObject = new JSONObject();
                //kvs内容处理。如果需要优化，尽可能去除此处和循环，因为转化太多，会降低效率
                JSONObject kvsJsonObject = new JSONObject();
                Map<String, String> kvs = model.getKvs();
                for (Map.Entry<String, String> entry : kvs.entrySet()) {
                    kvsJsonObject.put(entry.getKey(), entry.getValue());
                }
                jsonObject.put("kvs", kvsJsonObject);
                jsonObject.put("level", model.getLevel());
                jsonObject.put("trace_id", model.getTrace_id());
                jsonObject.put("log_id", model.getLog_id());
                jsonObject.put("ts", model.getTs());
                logs.put(jsonObject);
            }
            flumeStr = body.toString();
        } catch (Exception e) {
            return "";
        }
        return flumeStr;
    }

    /**
     * 格式化数据
     *
     * @param baseBean
     * @return
     */
    private synchronized ReportModel formatReportData(BaseBean baseBean) {
        // Starts as the bean's own detail string and may be merged with the global properties
        // further down.
        String extensions = baseBean.getTrackDetail();
        ReportModel model = new ReportModel();
        model.setLevel(baseBean.getLogLevel());
        // log_id carries the bean's game id as text.
        model.setLog_id(String.valueOf(baseBean.getGame_id()));
        model.setTrace_id(baseBean.getTrace_id());
        model.setTs(String.valueOf(baseBean.getLogTime()));
        //作为kvs内容
        //1.将提取的数据和注册登录数据作为kvs标准格式封装
        Map<String, String> kvs = new HashMap<>();
        try {
            // Device info JSON is flattened into kvs first, so any later put with the same key
            // overwrites it. If parsing or flattening fails, kvs keeps whatever keys were added
            // before the failure.
            JSONObject jsonObject = new JSONObject(baseBean.getDeviceInfo());
            Stack<JSONObject> stObj = new Stack<JSONObject>();
            stObj.push(jsonObject);
            jsonToMap(stObj, kvs);
        } catch (Exception e) {
        }

        kvs.put("log_type", getLogType(baseBean.getLogType()));
        kvs.put("log_time", formatTime(baseBean.getLogTime()));
        kvs.put("event_id", baseBean.getEventId());
        kvs.put("page_name", baseBean.getPageName());
        kvs.put("game_open_id", Track.open_id);
        // When the init-only flag is set, device fields are added only to the "init_start" event;
        // otherwise two separate flags control the custom ids and the device fields.
        if (Track.reportDeviceInfoOnlyInit) {
            if ("init_start".equals(baseBean.getEventId())) {
                kvs.put("buvid", Track.mDelegate.getBuvid());
                kvs.put("bd_id", Track.mDelegate.getBdid());
                kvs.put("pf_ver", Track.mDelegate.getOSVersion());
                kvs.put("model", Track.mDelegate.getModel());
                kvs.put("brand", Track.mDelegate.getBrand());
                kvs.put("net", Track.networkType);
            }
        } else {
            if (Track.reportCustomDeviceInfo) {
                kvs.put("buvid", Track.mDelegate.getBuvid());
                kvs.put("bd_id", Track.mDelegate.getBdid());
            }
            if (Track.reportDeviceInfo) {
                kvs.put("pf_ver", Track.mDelegate.getOSVersion());
                kvs.put("model", Track.mDelegate.getModel());
                kvs.put("brand", Track.mDelegate.getBrand());
                kvs.put("net", Track.networkType);
            }
        }

        kvs.put("channel_id", Track.channelId);
        kvs.put("udid", Track.mDelegate.getUdid());
        Log.e("TAG", "event_id=" + baseBean.getEventId() + ", udid=" + Track.mDelegate.getUdid());
        // adid is added only when non-empty, so the key is absent otherwise.
        if (!TextUtils.isEmpty(Track.mDelegate.getAdid())) {
            kvs.put("adid", Track.mDelegate.getAdid());
        }
        // The global properties form the base, and keys in the bean's extensions with non-empty
        // values override them. For example, properties {a:1, b:2} and extensions {"b":"3",
        // "c":""} give {a:1, b:3}.
        if (Track.getInstance().properties != null && Track.getInstance().properties.size() > 0) {
            try {
                if (TextUtils.isEmpty(extensions)) {
                    extensions = new JSONObject(Track.getInstance().properties).toString();
                } else {
                    Map<String, String> extensionsMap = new HashMap<>(Track.getInstance().properties);
                    JSONObject jsonObject = new JSONObject(extensions);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (!TextUtils.isEmpty(jsonObject.getString(key))) {
                            extensionsMap.put(key, jsonObject.getString(key));
                        }
                    }
                    extensions = new JSONObject(extensionsMap).toString();
                }
            } catch (Throwable e) {
                Log.e("TAG", "json error: " + e.getMessage());
            }
        }

        kvs.put("extensions", extensions);
        kvs.put("sdk_type", Track.sdkType);
        kvs.put("sn", String.valueOf(baseBean.getTrackSn()));
        kvs.put("is_focus", baseBean.isIs_focus() + "");

        String uid;
        // The delegate's uid is preferred, with Track.user_id as fallback; the later + "" turns a
        // null into the string "null".
        if (TextUtils.isEmpty(Track.mDelegate.getUid())) {
            uid = Track.user_id;
        } else {
            uid = Track.mDelegate.getUid();
        }

        kvs.put("uid", uid + "");
        kvs.put("sdk_ver", Track.sdkVer + "");
        kvs.put("game_id", Track.appId);
        kvs.put("one_sdk_ver", Track.mDelegate.getJalnoVelVersion());

        model.setKvs(kvs);
        return model;
    }

    /**
     * 将时间格式化
     *
     * @param time
     * @return
     */
    private String formatTime(long time) {
        SimpleDateFormat logTimeFormat;
        try {
            // A new formatter is made on each call, using the device's default time zone and
            // locale.
            logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return logTimeFormat.format(new Date(time));
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 判断数据是否为空
     *
     * @param type
     * @return
     */

    private String getLogType(String type) {
        // Null or empty types are sent as "default".
        if (TextUtils.isEmpty(type)) {
            return "default";
        }
        return type;
    }

    //将JSONObject转为map用
    private void jsonToMap(Stack<JSONObject> stObj, Map<String, String> map) throws Exception {
        // Flattens recursively. Each nested object is pushed and then popped at once by the
        // recursive call, so its keys go into the same flat map with no prefix. A same-named key
        // at another depth overwrites the earlier one, in iteration order. A value that is neither
        // a JSONObject nor a String, such as a number or array, fails the cast and throws, which
        // ends the flattening.
        if (stObj == null || stObj.isEmpty()) {
            return;
        }
        JSONObject json = stObj.pop();
        if (json == null) {
            return;
        }
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                stObj.push((JSONObject) value);
                jsonToMap(stObj, map);
            } else {
                map.put(key, (String) value);
            }
        }
    }

    @Override
    public void reportSuccess() {
        // Records a successful report in TrackActions; it is called from the normal and probe
        // batch callbacks.
        if (context != null) {
            TrackActions.getInstance().resetReportState(TrackActions.STATE_SUCCESS);
        }
    }

    @Override
    public void reportFailure() {
        if (context != null) {
            TrackActions.getInstance().resetReportState(TrackActions.STATE_FAILED);
        }
    }

    /**
     * Converts seconds to milliseconds, for example 1 gives 1000. After the first call the timer
     * is never changed again here.
     */
    private void resetTimer(long timePeriod) {
        if (canResetTimer) {
            TrackTimer.getInstance().setInterval(1000 * timePeriod);
            canResetTimer = false;
        }
    }


    @Override
    public void reportQuickInfo(BaseBean baseBean, int retryNum, StringCallback callback) {
        // Skips the remote switch and sampling, always uses the logs-wrapper format with the
        // normal URL and topic, and passes the retry count to TrackApi. The caller's callback
        // handles the result, and no database update happens here.
        ReportModel reportModel = formatReportData(baseBean);
        List<ReportModel> list = new ArrayList<>();
        list.add(reportModel);
        String body = toReportModeJsonString(list);
        String sign = SingUtils.signAlgorithm(body);
        TrackApi.reportInfo(Track.reportUrl, TrackConstants.APPID, TrackConstants.TOPICID,
                sign, body, retryNum, callback);
    }
}

/*
 * Entry point of an event-tracking SDK: report calls become TrackModel objects that go to
 * TrackActions, or wait in a static list until initialization finishes. Initialization copies
 * identifiers from a TrackBaseInfoDelegate into static fields, loads the persisted RemoteSDKConfig
 * into the current TrackConfig, and then replays the waiting models. Most report methods differ
 * only in the type string and the extra keys (start and end times, title, url, elapsed time) they
 * merge into the extension map before formatData builds the model. Static flags such as isInit and
 * isOpenLocal decide whether each model is forwarded, cached or dropped. The singleton must exist
 * before init, because its constructor starts the event message looper and fetches TrackActions.
 */
package com.base.trackingdata;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.base.trackingdata.api.TrackApi;
import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.config.TrackConfigHelper;
import com.base.trackingdata.constants.GlobeContext;
import com.base.trackingdata.constants.LogLevel;
import com.base.trackingdata.constants.TrackConstants;
import com.base.trackingdata.constants.TrackType;
import com.base.trackingdata.dispather.BaseAPI;
import com.base.trackingdata.dispather.TrackActions;
import com.base.trackingdata.http.HttpClientUtils;
import com.base.trackingdata.http.StringCallback;
import com.base.trackingdata.model.TrackModel;
import com.base.trackingdata.mq.EventMessage;
import com.base.trackingdata.mq.EventMessageLooper;
import com.base.trackingdata.mq.EventMessageQueue;
import com.base.trackingdata.report.ReportTrackInfo;
import com.base.trackingdata.storage.database.BaseBean;
import com.base.trackingdata.storage.database.DbDataHelper;
import com.base.trackingdata.storage.presistent.RemoteSDKConfig;
import com.base.trackingdata.storage.presistent.config.PersistentLoader;
import com.base.trackingdata.utils.NetworkUtils;
import com.base.trackingdata.utils.TestPrintCallback;
import com.base.trackingdata.utils.TrackId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * Nearly all state is static, so the singleton's instance methods and the static helpers read and
 * write the same fields. The exception is the properties map.
 */
public class Track implements BaseAPI {

    /**
     * Holds the current config. The constructor starts it as an empty TrackConfig, init replaces
     * it with the persisted one, and a successful getTrackConfig response replaces it again.
     */
    private static TrackConfig trackConfig;
    /**
     * Stays null until an init overload loads it through PersistentLoader, so getRemoteSDKConfig
     * returns null before that.
     */
    private static RemoteSDKConfig remoteSDKConfig = null;

    private static TrackActions trackActions;

    /**
     * Created lazily, under the class lock, by either getInstance overload.
     */
    private static Track track;
    /**
     * The long init sets each of these to its argument, or to "" when the argument is empty. They
     * are null before init runs.
     */
    public static String proid, sdkVer, sdkType, serverId, channelId, merchatId,
            trackConfigUrl, appId;
    private static Application mContext;
    public static String reportUrl;
    public static TrackBaseInfoDelegate mDelegate;
    /**
     * Written by resetSwitchState and reportLocal; nothing in this class reads it back.
     */
    public static boolean isOpenRemote = false;
    public static boolean isEncrypt = false;
    /**
     * Stays "0" until trackLogin, and is sent as the user id in the remote config request.
     */
    public static String user_id = "0";
    public static String open_id = "0";
    public static String track_id = "";
    /**
     * Set true only at the end of the long init, on the path where local tracking is enabled.
     * After that, later long-init calls return at once and toTrack forwards models instead of
     * caching them.
     */
    private static boolean isInit = false;
    /**
     * Collects models reported before isInit is true, in report order. reportCacheTrack forwards
     * them and empties the list.
     */
    private static List<TrackModel> cacheTrack = new ArrayList<>();
    /**
     * These four flags start true. Their setters can only turn them off, by passing "0".
     */
    public static boolean logLevelDispensable = true;
    public static boolean logLevelNormal = true;
    public static boolean logLevelImportant = true;
    public static boolean logLevelFull = true;
    /**
     * Becomes true in setWhiteList when the delegate's udid appears in the list. Nothing here sets
     * it back to false.
     */
    public static boolean logWhiteList = false;
    /**
     * resetDeviceState replaces these three switches together.
     */
    public static boolean reportDeviceInfo = true;
    public static boolean reportCustomDeviceInfo = true;
    public static boolean reportDeviceInfoOnlyInit = true;
    public static String networkType = "";
    /**
     * Set by the first constructor call unless a caller already gave it a nonzero value. The
     * "time" extension of product events is milliseconds since this moment.
     */
    public static long start_time = 0;
    public static boolean isSample = true;
    public static TestPrintCallback mPrintCallback;
    public static String WHITE_EVENT_ID = "";
    /**
     * Master switch for forwarding. Once isInit is true and this is false, toTrack drops new
     * models instead of caching them.
     */
    private static boolean isOpenLocal = true;
    /**
     * Merged only into exposure events that carry no title or url. These are the ones built by the
     * ten-argument toTrack.
     */
    public HashMap<String, String> properties = new HashMap<String, String>();
    public static String biReportUrl = "", biConfigUrl = "";
    /**
     * Replaced by formatCommonDeviceInfo and null before the first replacement. Each model built
     * in between holds a reference to the same map instance.
     */
    private static Map<String, String> commonSystemDevice;
    /**
     * Maps a page name to the time of its last product event whose id starts with
     * "<pageName>.start".
     */
    public static HashMap<String,Long>stage_times=new HashMap<>();

    /**
     * Runs once, through getInstance. It records the start time, builds the track id, starts the
     * event message looper, creates an empty config and obtains TrackActions, in that order.
     */
    private Track() {
        if (start_time == 0) {
            start_time = System.currentTimeMillis();;
        }
        TrackId.buildTrackId();
        EventMessageLooper.getInstance().startLooper();
        trackConfig=new TrackConfig();
        trackActions = TrackActions.getInstance();
    }

    /**
     * Set by init(Application, String). When true, the long init skips the loader, config, HTTP
     * client and device-map setup because those already ran.
     */
    private boolean contentProviderInitFlag;

    /**
     * Returns silently when application or delegate is null. mDelegate is stored before the call
     * below so the long init can read the BI URLs from it. The current static isEncrypt, false by
     * default, is passed through, and the delegate's game id becomes Track.appId.
     */
    public void init(Application application, TrackBaseInfoDelegate delegate) {
        if (application == null) {
            return;
        }
        if (delegate == null) {
            return;
        }
        mContext = application;
        mDelegate = delegate;
        init(delegate.enableReport(),
                application, delegate.getConfigUrl(), delegate.getReportUrl(), delegate.getProductId(), delegate.getBuvid(),
                delegate.getGameId(),   delegate.getUdid(), delegate.getServerId(),
                delegate.getChannelId(), delegate.getMerchantId(), delegate.getSdkType(), delegate.getSdkVer(), isEncrypt,
                delegate.getLogAppId(), delegate.getLogTopicId());
    }

    /**
     * Fills the log app id and topic id from the values currently held in TrackConstants.
     */
    private void init(boolean isOpenLocal, Application application, String configUrl, String reportUrl, String proid, String buvid, String appId, String pid,
                      String serverId, String channelId, String merchatId, String sdkType, String sdkVer, boolean isEncrypt) {
        init(isOpenLocal, application, configUrl, reportUrl, proid, buvid, appId, pid,
                serverId, channelId, merchatId, sdkType, sdkVer, isEncrypt, TrackConstants.APPID, TrackConstants.TOPICID);
    }

    /**
     * A lighter setup. It loads the persisted config, sets the global context, resets the device
     * map, starts the HTTP client, forces local tracking on and records the report URL. It does
     * not set isInit, so reports keep going to the cache until the long init completes.
     */
    public void init(Application context, String reportUrl) {
        mContext = context;
        PersistentLoader.initLoader(context);
        //获取该时间节点的config
        remoteSDKConfig = (RemoteSDKConfig) PersistentLoader.loadPersistent(TrackConstants.TRACK_CONFIG);
        TrackConfig config = TrackConfigHelper.toJsonConfig(remoteSDKConfig.get());
        setTrackConfig(config);
        GlobeContext.setGlobeContext(context);
        formatCommonDeviceInfo();
        HttpClientUtils.getInstance().init();
        isOpenLocal = true;
        Track.reportUrl = TextUtils.isEmpty(reportUrl) ? "" : reportUrl;
        contentProviderInitFlag = true;
    }

    /**
     * The main initializer. It stores identifiers and switches first, then does setup and replays
     * cached models only when local tracking is enabled, and marks the instance initialized last.
     */
    private void init(boolean isOpenLocal, Application application, String configUrl, String reportUrl, String proid, String buvid, String appId, String pid,
                      String serverId, String channelId, String merchatId, String sdkType, String sdkVer, boolean isEncrypt, String logAppId, String logTopicId) {
        if (application == null) {
            return;
        }
        // A repeat call is ignored only after a call has actually reached the end and set isInit.
        if (isInit) {
            return;
        }

        mContext = application;
        Track.appId = TextUtils.isEmpty(appId) ? "" : appId;
        Track.serverId = TextUtils.isEmpty(serverId) ? "" : serverId;
        Track.channelId = TextUtils.isEmpty(channelId) ? "" : channelId;
        Track.merchatId = TextUtils.isEmpty(merchatId) ? "" : merchatId;
        Track.sdkType = TextUtils.isEmpty(sdkType) ? "" : sdkType;
        Track.sdkVer = TextUtils.isEmpty(sdkVer) ? "" : sdkVer;
        Track.proid = TextUtils.isEmpty(proid) ? "" : proid;
        Track.trackConfigUrl = TextUtils.isEmpty(configUrl) ? "" : configUrl;
        Track.reportUrl = TextUtils.isEmpty(reportUrl) ? "" : reportUrl;
        // The BI URLs are taken only when a delegate was stored, as in the delegate overload.
        // Other callers leave them as "".
        if (mDelegate != null) {
            biReportUrl = mDelegate.getBIReportUrl();
            biConfigUrl = mDelegate.getBIConfigUrl();
        }
        TrackConstants.APPID = logAppId;
        // With logTopicId "t" and proid "p1", the topic becomes "t-p1". With an empty proid it
        // stays "t".
        TrackConstants.TOPICID = logTopicId + (TextUtils.isEmpty(proid) ? "" : ("-" + proid));
        Track.isEncrypt = isEncrypt;
        Track.isOpenLocal = isOpenLocal;
        // With local tracking off, the identifiers are kept but no setup or replay happens and
        // isInit stays false. Reports keep accumulating in cacheTrack, and a later call with local
        // tracking on can still finish init.
        if (!isOpenLocal) {
            return;
        }
        // Skipped when init(Application, String) has already done these steps, so the loader and
        // HTTP client are not set up twice.
        if (!contentProviderInitFlag) {
            HttpClientUtils.getInstance().init();
            PersistentLoader.initLoader(application);
            //获取该时间节点的config
            remoteSDKConfig = (RemoteSDKConfig) PersistentLoader.loadPersistent(TrackConstants.TRACK_CONFIG);
            TrackConfig config = TrackConfigHelper.toJsonConfig(remoteSDKConfig.get());
            setTrackConfig(config);
            GlobeContext.setGlobeContext(application);
            formatCommonDeviceInfo();
        }
        // The replay uses trackActions directly, so it does not depend on isInit. Models cached
        // before any init was run hold a null device map, because formatData captured the field at
        // report time.
        reportCacheTrack();
        networkType = NetworkUtils.getNetworkType(application);
        // Set only after the replay, so that a report arriving during the replay still takes the
        // cache path.
        isInit = true;
    }

    /**
     * Later values replace earlier ones under the same key. The map is merged only by the exposure
     * toTrack overload.
     */
    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties.putAll(properties);
    }

    /**
     * Sets all three switches. When remote is turned on, it enqueues an EventMessage built with
     * code 2 and ignores any exception thrown by put.
     */
    public static void resetSwitchState(boolean isOpenLocal, boolean isOpenRemote, boolean isEncrypt) {
        Track.isOpenLocal = isOpenLocal;
        Track.isOpenRemote = isOpenRemote;
        Track.isEncrypt = isEncrypt;
        if (isOpenRemote) {
            try {
                EventMessageQueue.getInstance().put(new EventMessage(2));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does the same enqueue as resetSwitchState, but always turns remote on and does not catch
     * exceptions from put.
     */
    public static void reportLocal() {
        Track.isOpenRemote = true;
        EventMessageQueue.getInstance().put(new EventMessage(2));
    }

    public static void resetDeviceState(boolean isReportDeviceInfo, boolean isReportCustomDeviceInfo, boolean isReportDeviceInfoOnlyInit) {
        reportDeviceInfo = isReportDeviceInfo;
        reportCustomDeviceInfo = isReportCustomDeviceInfo;
        reportDeviceInfoOnlyInit = isReportDeviceInfoOnlyInit;
    }

    public void setTestPrintCallback(TestPrintCallback callback) {
        Track.mPrintCallback = callback;
    }

    /**
     * Only replaces the shared device map when local tracking is on. Models built earlier keep a
     * reference to the old map.
     */
    public void update() {
        if (isOpenLocal) {
            formatCommonDeviceInfo();
        }
    }

    /**
     * Always installs a new empty map. Nothing in this class fills it.
     */
    private static void formatCommonDeviceInfo() {
        commonSystemDevice = new HashMap<>();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized Track getInstance() {
        if (null == track) {
            track = new Track();
        }
        return track;
    }

    /**
     * On first creation, the global context is set before construction so the constructor's calls
     * can use it. If an instance already exists, the application argument is ignored.
     */
    public static synchronized Track getInstance(Application application) {
        if (null == track) {
            GlobeContext.setGlobeContext(application);
            track = new Track();
            mContext = application;
        }
        return track;
    }

    /**
     * Requests the config with a millisecond timestamp and the current user_id. On success it
     * copies the fields under "data" into a new TrackConfig, persists the converted result and
     * makes it current. Parse failures and request errors are swallowed, so the previous config
     * stays in effect.
     */
    private static void getTrackConfig(String sdk_type_id, String sdk_ver, String game_id, String game_ver, String buvid, String pid, RemoteSDKConfig remoteSDKConfig) {
        String timestamp = "" + System.currentTimeMillis();
        TrackApi.getConfig(sdk_type_id, sdk_ver, game_id, game_ver, user_id, pid, buvid, timestamp, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                if (null != response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        TrackConfig trackConfig = new TrackConfig();
                        // "data" is read with optString and then parsed again. This accepts both a
                        // nested object and JSON text, because optString returns an object's JSON
                        // text. A missing "data" yields "", which fails to parse and lands in the
                        // catch.
                        JSONObject object = new JSONObject(jsonObject.optString("data"));
                        trackConfig.setBatch_count(object.optString("batchCount"));
                        trackConfig.setCache_threshold(object.optString("cacheThreshold"));
                        trackConfig.setInterval(object.optString("interval"));
                        trackConfig.setLocal_factor(object.optString("localFactor"));
                        trackConfig.setLog_enable(object.optString("logEnable"));
                        trackConfig.setLog_stale(object.optString("logStale"));
                        trackConfig.setLocal_max_count(object.optString("localMaxCount"));
                        trackConfig.setWifi_only(object.optString("wifiOnly"));
                        trackConfig.setCache_threshold(object.optString("cacheThreshold"));
                        trackConfig.setLog_level(object.optString("logLevel"));
                        trackConfig.setMaxinterval(object.optString("maxinterval"));
                        // The result is persisted first and then made the in-memory config.
                        TrackConfigHelper.updateLocalConfig(TrackConfigHelper.getRemoteTrackConfig(trackConfig), remoteSDKConfig);
                        Track.setTrackConfig(TrackConfigHelper.getRemoteTrackConfig(trackConfig));
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Only the exact string "0" disables the flag. null or any other value leaves it unchanged,
     * and these setters never re-enable a disabled flag.
     */
    public void setLogLevelDispensable(String logLevelDispensable) {
        if (logLevelDispensable != null) {
            if (logLevelDispensable.equals("0")) {
                Track.logLevelDispensable = false;
            }
        }
    }

    public void setLogLevelNormal(String logLevelNormal) {
        if (logLevelNormal != null) {
            if (logLevelNormal.equals("0")) {
                Track.logLevelNormal = false;
            }
        }
    }

    public void setLogLevelImportant(String logLevelImportant) {
        if (logLevelImportant != null) {
            if (logLevelImportant.equals("0")) {
                Track.logLevelImportant = false;
            }
        }
    }

    public void setLogLevelFull(String logLevelFull) {
        if (logLevelFull != null) {
            if (logLevelFull.equals("0")) {
                Track.logLevelFull = false;
            }
        }
    }

    /**
     * Needs mDelegate to be set, as the delegate init does. The match is a substring test: udid
     * "ab12" matches the list "x,ab12,y", and also any longer id that contains it.
     */
    public void setWhiteList(String whiteList) {
        if (mDelegate.getUdid() != null && !TextUtils.isEmpty(mDelegate.getUdid())) {
            if (whiteList != null && whiteList.contains(mDelegate.getUdid())) {
                logWhiteList = true;
            }
        }
    }

    /**
     * Builds a BaseBean directly and sends it through ReportTrackInfo, bypassing formatData, the
     * cache and the isOpenLocal check. Map entries become a JSON object string. A null map leaves
     * the detail unset, and any exception is swallowed.
     */
    @Deprecated
    @Override
    public void reportEvent(String event_id, Map<String, String> extend) {
        BaseBean baseBean = new BaseBean();
        baseBean.setEventId(event_id);
        try {
            if (null != extend) {
                JSONObject jsonObject = new JSONObject();
                Iterator<Map.Entry<String, String>> iter = extend.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                baseBean.setTrackDetail(jsonObject.toString());
            }
            ReportTrackInfo.getInstance(GlobeContext.getGlobeContext()).reportQuickInfo(baseBean);
        } catch (Exception e) {

        }
    }

    /**
     * Same as the retry overload, with a retry count of 0.
     */
    @Override
    public void reportCustomEvent(final String pageName, final String modelId,
                                  final String eventId, Map<String, String> ext_msg, StringCallback callback) {
        reportCustomEvent(pageName,modelId,
                eventId,ext_msg,0,callback);
    }

    /**
     * Always marked real-time and important. It goes straight to ReportTrackInfo, so the isInit
     * and isOpenLocal checks and the cache do not apply.
     */
    @Override
    public void reportCustomEvent(final String pageName, final String modelId,
                                  final String eventId, Map<String, String> ext_msg, int retryNum, StringCallback callback) {
        final TrackModel trackModel = formatData(true, pageName,
                modelId, eventId, LogLevel.important.getLevel(), ext_msg, TrackType.CUSTOM.getType());
        ReportTrackInfo.getInstance(GlobeContext.getGlobeContext()).
                reportQuickInfo(TrackActions.getInstance().formatBaseBean(trackModel), retryNum, callback);
    }

    /**
     * Like the other plain report methods, it only picks the type string and passes the caller's
     * map through to toTrack.
     */
    @Override
    public void reportClickEvent(boolean realTime, String pageName, String eventId,
                                 String modelId, String logLevel, Map<String, String> ext_msg) {
        toTrack(realTime, pageName, modelId, eventId, logLevel, ext_msg,
                trackActions, TrackType.CLICK.getType());
    }

    @Override
    public void reportPageViewEvent(boolean realTime, String pageName, String eventId,
                                    String modelId, String logLevel, Map<String, String> ext_msg) {
        toTrack(realTime, pageName, modelId, eventId, logLevel, ext_msg,
                trackActions, TrackType.PV.getType());
    }

    @Override
    public void reportExposureEvent(boolean realTime, String pageName, String eventId, String modelId,
                                    String logLevel, Map<String, String> ext_msg, long exposureStartTime, long exposureEndTime) {
        toTrack(realTime, pageName, modelId, eventId, logLevel, ext_msg,
                trackActions, TrackType.EXPOSURE.getType(), exposureStartTime, exposureEndTime);
    }

    @Override
    public void reportSystemEvent(boolean realTime, String pageName, String eventId, String modelId,
                                  String logLevel, Map<String, String> ext_msg) {
        toTrack(realTime, pageName, modelId, eventId, logLevel, ext_msg,
                trackActions, TrackType.SYSTEM.getType());
    }

    @Override
    public void reportClickH5Event(boolean realTime, String pageName, String eventId, String modelId,
                                 String logLevel, Map<String, String> ext_msg) {
        toTrack(realTime, pageName, modelId, eventId, logLevel, ext_msg,
                trackActions, TrackType.H5CLICK.getType());
    }

    @Override
    public void reportPageViewH5Event(boolean realTime, String pageName, String eventId,
                                    String modelId, String logLevel, String title, String url, Map<String, String> ext_msg) {
        toTrack(realTime, pageName, modelId, eventId, logLevel, ext_msg,
                trackActions, TrackType.H5PV.getType(), title, url);
    }

    /**
     * Drops the event when pageName or eventId is empty. It copies the caller's map, so the extra
     * keys added below never reach the caller.
     */
    @Override
    public void reportCustomEvent(boolean realTime, String pageName, String eventId,
                                  String modelId, String logLevel, Map<String, String> ext_msg) {
        if (TextUtils.isEmpty(pageName)
                || TextUtils.isEmpty(eventId)) {
            return;
        }
        Map<String, String> ext = new HashMap<>();
        if (ext_msg != null) {
            ext.putAll(ext_msg);
        }
        // These pages are reported as PRODUCT. For example, page "game_load" with event "begin"
        // becomes event "game_load.begin.api", while an id that already contains a dot is kept as
        // it is.
        if ("hot_update".equals(pageName)
                || "hot_upgrade".equals(pageName)
                || pageName.startsWith("game")) {
            if (!eventId.contains(".")) {
                eventId = pageName + "." + eventId + ".api";
            }
            // Network and operator are added only for these two event ids. Catching Throwable lets
            // the event still be reported when the delegate is missing or its calls fail.
            try {
                if ("hot_update.get_server_version_info.api".equals(eventId)
                        || "hot_update.get_script_res_info.api".equals(eventId)) {
                    ext.put("net", mDelegate.getNetworkType());
                    ext.put("operator", mDelegate.getOperator());
                }
            } catch (Throwable e) {
            }
            ext.put("time", String.valueOf(System.currentTimeMillis() - start_time));
            toTrack(realTime, pageName, modelId, eventId, logLevel, ext,
                    trackActions, TrackType.PRODUCT.getType());
        } else {
            toTrack(realTime, pageName, modelId, eventId, logLevel, ext,
                    trackActions, TrackType.CUSTOM.getType());
        }
    }

    /**
     * Unlike reportCustomEvent, this writes "time", "net", "operator" and "stage_time" into the
     * caller's own map when one is given. It is always real-time and important, with an empty
     * model name.
     */
    @Override
    public void reportProductEvent(final String pageName, String eventId,
                                   Map<String, String> ext_msg) {
        if(ext_msg==null){
            ext_msg=new HashMap<>();
        }
        ext_msg.put("time", String.valueOf(System.currentTimeMillis() - start_time));
        // Any exception here, such as from a null eventId, is swallowed, and the event is still
        // sent with whatever keys were added before the failure.
        try {
            if (!eventId.contains(".")) {
                eventId = pageName + "." + eventId + ".api";
            }
            try {
                if ("hot_update.get_server_version_info.api".equals(eventId)
                        || "hot_update.get_script_res_info.api".equals(eventId)) {
                    ext_msg.put("net", mDelegate.getNetworkType());
                    ext_msg.put("operator", mDelegate.getOperator());
                }
            } catch (Throwable e) {
            }
            // Example: page "load" with id "load.start.api" records the current time. A later
            // "load.done.api" then gets stage_time equal to the elapsed milliseconds, and the
            // start event itself gets a value near 0.
            if(eventId.startsWith(pageName + ".start")){
                stage_times.put(pageName,System.currentTimeMillis());
            }
            if(stage_times!=null&&stage_times.containsKey(pageName)){
                ext_msg.put("stage_time",String.valueOf(System.currentTimeMillis() - stage_times.get(pageName)));
            }
        } catch (Exception e) {
        }
        toTrack(true, pageName, "", eventId, LogLevel.important.getLevel(), ext_msg,
                trackActions, TrackType.PRODUCT.getType());
    }

    /**
     * BI events use an empty model name and the important level, and the realTime flag is passed
     * through.
     */
    @Override
    public void reportBIEvent(final boolean realTime, final String pageName, final String eventId,
                              Map<String, String> ext_msg) {
        toTrack(realTime, pageName, "", eventId, LogLevel.important.getLevel(), ext_msg,
                trackActions, TrackType.BI.getType());
    }

    /**
     * Puts start, end, url and title into a copy of the caller's map, and also sets title and url
     * on the model.
     */
    @Override
    public void reportExposureH5Event(boolean realTime, String pageName, String eventId, String modelId,
                                      String logLevel, String title, String url, Map<String, String> ext_msg, long exposureStartTime, long exposureEndTime) {
        toTrack(realTime, pageName, modelId, eventId, logLevel, ext_msg, trackActions,
                TrackType.H5EXPOSURE.getType(), exposureStartTime, exposureEndTime, title, url);
    }

    @Override
    public void reportFlutterClickEvent(boolean realTime, String pageName, String eventId, String modelId,
                                        String logLevel, Map<String, String> ext_msg) {
        toTrack(realTime, pageName, modelId, eventId, logLevel, ext_msg, trackActions,
                TrackType.FLUTTER_CLICK.getType());
    }

    @Override
    public void reportFlutterPvEvent(boolean realTime, String pageName, String eventId, String modelId,
                                        String logLevel, Map<String, String> ext_msg) {
        toTrack(realTime, pageName, modelId, eventId, logLevel, ext_msg, trackActions,
                TrackType.FLUTTER_PV.getType());
    }

    @Override
    public void reportFlutterExposureEvent(boolean realTime, String pageName, String eventId, String modelId,
                                      String logLevel, Map<String, String> ext_msg, long exposureStartTime, long exposureEndTime) {
        toTrack(realTime, pageName, modelId, eventId, logLevel, ext_msg, trackActions,
                TrackType.FLUTTER_EXPOSURE.getType(), exposureStartTime, exposureEndTime);
    }

    @Override
    public void reportFlutterCustomEvent(boolean realTime, String pageName, String eventId, String modelId,
                                        String logLevel, Map<String, String> ext_msg) {
        toTrack(realTime, pageName, modelId, eventId, logLevel, ext_msg, trackActions,
                TrackType.FLUTTER_CUSTOM.getType());
    }

    @Override
    public void reportFlutterSystemEvent(boolean realTime, String pageName, String eventId, String modelId,
                                         String logLevel, Map<String, String> ext_msg) {
        toTrack(realTime, pageName, modelId, eventId, logLevel, ext_msg, trackActions,
                TrackType.FLUTTER_SYSTEM.getType());
    }

    /**
     * Changes only user_id; open_id keeps its earlier value.
     */
    @Override
    public void trackLogin(String userId) {
        Track.user_id = userId;
    }

    @Override
    public void trackLogin(String userId, String openId) {
        Track.open_id = openId;
        Track.user_id = userId;
    }

    /**
     * Does nothing, and isAutoTrackEnabled below reports automatic tracking as off.
     */
    @Override
    public void autoTrack(String viewName, JSONObject properties) {
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return false;
    }

    /**
     * Does nothing with the request or error details.
     */
    @Override
    public void reportNetwork(Request request, String errorMsg, String errorCode) {
    }

    /**
     * Passes the caller's map itself into the model, so later changes to it by the caller show up
     * in the model. It forwards when initialized, drops when local tracking is off, and otherwise
     * caches. Reports made before init are cached even with local tracking off.
     */
    private void toTrack(boolean realTime, String pageName,
                         String modelId, String eventId, String logLevel, Map<String, String> ext_msg,
                         TrackActions trackActions, String type) {
        TrackModel trackModel = formatData(realTime, pageName, modelId, eventId, logLevel,
                ext_msg, type);
        if (isInit && trackActions != null) {
            if (!isOpenLocal) {
                return;
            }
            trackActions.acceptInfo(trackModel);
        } else {
            cacheTrack.add(trackModel);
        }
    }

    /**
     * Merge order decides conflicts: caller keys first, then properties override them, then start
     * and end override both. A caller key "start" is therefore replaced by exposureStartTime.
     */
    private void toTrack(boolean realTime, String pageName,
                         String modelId, String eventId, String logLevel, Map<String, String> ext_msg,
                         TrackActions trackActions, String type, long exposureStartTime, long exposureEndTime) {
        Map<String, String> ext = new HashMap<>();
        if (ext_msg != null) {
            ext.putAll(ext_msg);
        }
        if(properties!=null&&properties.size()>0)
            ext.putAll(properties);
        ext.put("start", "" + exposureStartTime);
        ext.put("end", "" + exposureEndTime);
        TrackModel trackModel = formatData(realTime, pageName, modelId, eventId, logLevel,
                ext, type);
        if (isInit && trackActions != null) {
            if (!isOpenLocal) {
                return;
            }
            trackActions.acceptInfo(trackModel);
        } else {
            cacheTrack.add(trackModel);
        }
    }

    /**
     * Title and url go both into the extension map and onto the model fields. A null url or title
     * is stored as a null map value.
     */
    private void toTrack(boolean realTime, String pageName,
                         String modelId, String eventId, String logLevel, Map<String, String> ext_msg,
                         TrackActions trackActions, String type, String title, String url) {
        Map<String, String> ext = new HashMap<>();
        if (ext_msg != null) {
            ext.putAll(ext_msg);
        }
        ext.put("url", url);
        ext.put("title", title);
        TrackModel trackModel = formatData(realTime, pageName, modelId, eventId, logLevel,
                ext, type);
        trackModel.setTitle(title);
        trackModel.setUrl(url);

        if (isInit && trackActions != null) {
            if (!isOpenLocal) {
                return;
            }
            trackActions.acceptInfo(trackModel);
        } else {
            cacheTrack.add(trackModel);
        }
    }

    /**
     * Puts start, end, url and title into the copy, overriding any caller keys with those names.
     */
    private void toTrack(boolean realTime, String pageName,
                         String modelId, String eventId, String logLevel, Map<String, String> ext_msg,
                         TrackActions trackActions, String type, long exposureStartTime, long exposureEndTime, String title, String url) {
        Map<String, String> ext = new HashMap<>();
        if (ext_msg != null) {
            ext.putAll(ext_msg);
        }
        ext.put("start", "" + exposureStartTime);
        ext.put("end", "" + exposureEndTime);
        ext.put("url", url);
        ext.put("title", title);
        TrackModel trackModel = formatData(realTime, pageName, modelId, eventId, logLevel,
                ext, type);
        trackModel.setTitle(title);
        trackModel.setUrl(url);

        if (isInit && trackActions != null) {
            if (!isOpenLocal) {
                return;
            }
            trackActions.acceptInfo(trackModel);
        } else {
            cacheTrack.add(trackModel);
        }
    }

    /**
     * Forwards every cached model in the order it was reported, then clears the list so the same
     * models are not forwarded again.
     */
    private void reportCacheTrack() {
        if (cacheTrack != null && cacheTrack.size() > 0) {

            for (int i = 0; i < cacheTrack.size(); i++) {
                if (trackActions != null) {
                    trackActions.acceptInfo(cacheTrack.get(i));
                }
            }
            cacheTrack.clear();
        }
    }

    /**
     * Synchronized on the class lock. It keeps references to the given extension map and the
     * current shared device map rather than copying them. The log time is taken when the model is
     * built, so cached models keep their report time and not their replay time.
     */
    private static synchronized TrackModel formatData(boolean realTime, String pageName,
                                                      String model_name, String eventId,
                                                      String log_level, Map<String, String> extension,
                                                      String type) {
        TrackModel trackModel = new TrackModel();
        trackModel.setForce(realTime);
        trackModel.setEvent_id(eventId);
        trackModel.setExtension(extension == null ? new HashMap<String, String>() : extension);
        trackModel.setPage_name(pageName);
        trackModel.setModel_name(model_name);
        trackModel.setTrackType(type);
        trackModel.setLogLevel(log_level);
        trackModel.setCommonDeviceInfo(commonSystemDevice);
        trackModel.setLogTime(System.currentTimeMillis());
        return trackModel;
    }

    /**
     * 查询指定事件最新一条入库记录，转为 JSON 字符串；失败时返回 null
     */
    public String queryLatestBean(Context context, String eventId) {
        // The catch also covers a missing record, where reading a field of a null bean throws, and
        // JSON errors. Keys copy the bean field names exactly, and a null field is left out
        // because JSONObject.put with a null value removes the key.
        try {
            BaseBean baseBean = DbDataHelper.getInstance().queryLatestBean(context, eventId);
            JSONObject json = new JSONObject();
            json.put("logid", baseBean.logid);
            json.put("trackDetail", baseBean.trackDetail);
            json.put("eventId", baseBean.eventId);
            json.put("pageName", baseBean.pageName);
            json.put("logType", baseBean.logType);
            json.put("user_id", baseBean.user_id);
            json.put("deviceInfo", baseBean.deviceInfo);
            json.put("logLevel", baseBean.logLevel);
            json.put("trace_id", baseBean.trace_id);
            json.put("server_id", baseBean.server_id);
            json.put("game_id", baseBean.game_id);
            json.put("sdk_ver", baseBean.sdk_ver);
            json.put("app_id", baseBean.app_id);
            json.put("model_name", baseBean.model_name);
            json.put("is_focus", baseBean.is_focus);
            json.put("trackSn", baseBean.trackSn);
            json.put("Uploaded", baseBean.Uploaded);
            json.put("isWrite", baseBean.isWrite);
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null until an init overload has loaded the persisted config.
     */
    public static RemoteSDKConfig getRemoteSDKConfig() {
        return remoteSDKConfig;
    }


    public static TrackConfig getTrackConfig() {
        return trackConfig;
    }

    /**
     * Called by both init paths and by the remote config callback.
     */
    private static void setTrackConfig(TrackConfig trackConfig) {
        Track.trackConfig = trackConfig;
    }

    /**
     * Starts as "" and changes only through setAppStartTime.
     */
    private static String appStartTime = "";

    public static String getAppStartTime() {
        return appStartTime;
    }

    public static void setAppStartTime(String appStartTime) {
        Track.appStartTime = appStartTime;
    }

}

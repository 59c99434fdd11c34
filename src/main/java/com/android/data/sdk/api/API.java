/*
 * Fetches remote configuration and sends heartbeat and report calls through NetworkAPI, and pushes
 * each result into the BaseContext singleton. CDN config is read from SharedPreferences on a
 * worker thread and also requested from the network, and the server copy wins whichever finishes
 * first. Business config falls back to the stored copy when the request fails, returns a non-zero
 * code or cannot be parsed. Heartbeat responses update the clock offset, request id and report
 * rate, save accumulated time through FileUtils, and may launch a tourist-limit or anti-indulgence
 * activity from the event list. The static isStop flag set by a forced-block event makes later
 * heartBeat calls return at once.
 */
package com.android.data.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.domain.model.AntiModel;
import com.android.data.sdk.domain.model.DataUpModel;
import com.android.data.sdk.utils.CommonTools;
import com.android.data.sdk.utils.FileUtils;
import com.android.data.sdk.utils.LogUtils;
import com.android.data.sdk.utils.SPUtils;
import com.android.data.sdk.utils.ThreadUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class API implements IAPI {

    /**
     * SharedPreferences key for the raw CDN response string; loadCDNCache and coverCDNCache must
     * use the same key.
     */
    private final String KEY_CDN_CONFIG = "CDN_CONFIG";
    /**
     * SharedPreferences key for the raw business config response, shared by loadConfigCache and
     * coverConfigCache.
     */
    private final String KEY_BUSINESS_CONFIG = "BUSINESS_CONFIG";
    private NetworkAPI networkAPI;
    private PreDefined context;
    // Set once the server's CDN config is applied, so a later cache load does not replace it.
    private boolean isCDNFromServer = false;
    /**
     * Static, so every API instance sees it. Once true, heartBeat returns before building a
     * request.
     */
    public static boolean isStop = false;

    public API(PreDefined context) {
        this.context = context;
        networkAPI = new NetworkAPI(context);
    }

    @Override
    public void getCDNData(Context context, CDNCallback cdnCallback) {
        // The cache load runs on a worker thread, so it may finish before or after the network
        // response. setCDNConfig is synchronized, so the two never apply at once, and the cache
        // applies only while no server config has.
        loadCDNCache(context);
        requestCDNData(context, cdnCallback);
    }

    /**
     * 生成CDNConfig数据
     * @param jsonObject cdn服务端数据，或缓存中的数据
     */
    private synchronized void setCDNConfig(JSONObject jsonObject, boolean fromServer) {
        //jsonObject服务端数据，和缓存中数据结构一样，他们已经交给相同生产方法了
        if (fromServer || !isCDNFromServer) {
            BaseContext.getInstance().configureCDNData(jsonObject);
            // The flag only ever turns on. For example, if the server copy applies first, the flag
            // becomes true, and the later cache load (fromServer false) fails the condition and is
            // skipped.
            isCDNFromServer |= fromServer;
        }
    }

    /**
     * cdn 缓存。
     */
    private void coverCDNCache(Context context, String jsonObject) {
        try {
            SPUtils.put(context, KEY_CDN_CONFIG, jsonObject);
        } catch (Throwable e) {
            LogUtils.printThrowable(e);
        }
    }


    /**
     * 获取缓存中的CDNConfig数据
     */
    private void loadCDNCache(final Context context) {
        ThreadUtils.getInstance().postWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    // With nothing stored, the default "" makes the JSONObject constructor throw.
                    // The catch only logs, so the defaults from BaseContext.init stay in place.
                    String cdn_config = (String) SPUtils.get(context, KEY_CDN_CONFIG, "");
                    JSONObject jsonObject = new JSONObject(cdn_config);
                    setCDNConfig(jsonObject, false);
                } catch (Throwable t) {
                    LogUtils.d("No network config!");
                }
            }
        });
    }

    /**
     * 向服务端请求CDNConfig数据
     */
    private void requestCDNData(final Context context, final CDNCallback cdnCallback) {
        networkAPI.sdkHotConfig(new APICallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    setCDNConfig(jsonObject, true);
                    // The raw response is stored only after it parsed and applied without error.
                    // On a throw, the previous cached copy is kept.
                    coverCDNCache(context, response);
                } catch (Throwable e) {
                    LogUtils.printThrowable(e);
                }
                // The callback gets onSuccess even when parsing fails, and onFail below does the
                // same, so the caller always continues and is never told of an error.
                cdnCallback.onSuccess();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.d("Requesting network config fail, due to " + t.getMessage());
                cdnCallback.onSuccess();
            }
        });
    }




    @Override
    public void getConfig(final Context context, DataUpModel dataUpModel, final APICallback callback) {
        // The caller's model is copied into a fresh one, so setting action_name to "config" does
        // not change the caller's object.
        DataUpModel	copyDataUpModel = new DataUpModel(this.context);
        CommonTools.getInstance().copyParentObject(copyDataUpModel, dataUpModel);
        copyDataUpModel.setAction_name("config");
        Map<String, Object> bodyMap = CommonTools.getInstance().params2BodyMap(copyDataUpModel);
        networkAPI.getConfig(bodyMap, new APICallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code", -1);
                    // Only code 0 applies and caches the response. Any other code, or a parse or
                    // configure failure in the catch, falls back to the stored copy.
                    if(code == 0) {
                        //set config data
                        setConfig(jsonObject, callback, 0);
                        coverConfigCache(context, response);
                    } else {
                        loadConfigCache(context, callback);
                    }

                    // Runs for any response that parsed, including non-zero codes, so the server
                    // timestamp still corrects the clock offset.
                    BaseContext.getInstance().setDiffTime(jsonObject);
                } catch (Exception e) {
                    loadConfigCache(context, callback);
                }
            }
            @Override
            public void onFail(Throwable t) {
                loadConfigCache(context, callback);
            }
        });
    }


    /**
     * 生成ConfigData数据
     */
    private synchronized void setConfig(JSONObject jsonObject, APICallback callback, int type) {
        // type 0 marks server data and 1 marks cached data. configureConfigData applies the https
        // toggle only for type 0.
        BaseContext.getInstance().configureConfigData(jsonObject, type);
        try {
            // If the caller's onSuccess throws, the same callback then gets onFail, so a caller
            // can see both calls.
            callback.onSuccess(jsonObject.toString());
        } catch (Throwable e) {
            callback.onFail(e);
        }
    }


    /**
     * 获取缓存中的ConfigData数据
     */
    private void loadConfigCache(Context context, APICallback callback) {
        try {
            String cache = (String) SPUtils.get(context,KEY_BUSINESS_CONFIG, "");
            JSONObject jsonObject = new JSONObject(cache);
            // A missing cache ("") or a corrupted one makes the JSONObject constructor throw, and
            // that ends in callback.onFail.
            setConfig(jsonObject, callback, 1);
        } catch (Throwable e) {
            //缓存数据有可能没有，也可能被篡改
            callback.onFail(e);
        }
    }


    /**
     * config 缓存。
     */
    private void coverConfigCache(Context context, String jsonObject) {
        try {
            SPUtils.put(context, KEY_BUSINESS_CONFIG, jsonObject);
        } catch (Throwable e) {
            LogUtils.printThrowable(e);
        }
    }

    @Override
    public void heartBeat(DataUpModel dataUpModel, PreDefined context, Context c) {
        // isStop is set by doHreatBeatLogic when an event with action "2" arrives and by Main.stop;
        // it is shared by all instances, and Main.appOnline clears it.
        if (isStop) return;

        Map<String, Object> bodyMap = CommonTools.getInstance().params2BodyMap(dataUpModel);

        networkAPI.heartBeat(bodyMap, new APICallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    BaseContext.getInstance().setDiffTime(new JSONObject(response));
                    BaseContext.getInstance().setClientRequestId(new JSONObject(response));

                    // The paths are keyed by app id and uid. On success the interval in seconds is
                    // passed for both time arguments. For example, a recRate of 60000 ms at or
                    // above the minimum gives 60. onFail passes 0 for the second argument.
                    String time_sdCard_dirname = "sdk_time/" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    String time_memory_dirname = "time_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    String time_filename = "time_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    FileUtils.saveTotalTime(c, time_sdCard_dirname, time_memory_dirname, time_filename, BaseContext.getInstance().getTimeInterval() / 1000, BaseContext.getInstance().getTimeInterval() / 1000);
                } catch (Throwable t) {
                }
                // These calls sit outside the try, so they run even if saving the time failed.
                // Each one parses the response again on its own.
                doHreatBeatLogic(response, c);
                setHeartbeat(response, context);
            }

            @Override
            public void onFail(Throwable t) {
                try {
                    String time_sdCard_dirname = "sdk_time/" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    String time_memory_dirname = "time_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    String time_filename = "time_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
                    FileUtils.saveTotalTime(c, time_sdCard_dirname, time_memory_dirname, time_filename, BaseContext.getInstance().getTimeInterval() / 1000, 0L);
                } catch (Throwable throwable) {
                }
            }
        });

    }

    @Override
    public int sniff(OkHttpClient client, String baseUrl) throws IOException {
        return networkAPI.sniff(client, baseUrl);
    }

    /**
     * 跳转到防沉迷页面
     */
    public void goBSGameAntiIndulegnceActivity(Context context, Bundle data, Class clas) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, clas);
        // NEW_TASK is set because the given Context may not be an Activity, and startActivity from
        // such a context needs this flag.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtras(data);
        context.startActivity(mIntent);
    }

    public void goThridActivity(Context context, Bundle data, String className){
        try {
            // If the class cannot be loaded or the launch fails, the error is printed and no
            // activity starts.
            Class	activityClass = Class.forName(className);

            Intent mIntent = new Intent(context, activityClass);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtras(data);
            context.startActivity(mIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void report(Context context, HashMap<String, Object> bodyMap) {
        // The null callback means the result of this report is ignored.
        networkAPI.report(bodyMap, null);
    }

    @Override
    public void reportData(Context context, HashMap<String, Object> bodyMap, APICallback callback) {
        networkAPI.dataReportUpload(bodyMap, callback);
    }

    /**
     * 心跳上报逻辑处理
     */
    private void doHreatBeatLogic(String response, Context c) {
        // One Bundle is shared by the tourist branch and the anti-indulgence branch.
        Bundle data = new Bundle();

        try{

            JSONObject responseObject = new JSONObject(response);
            JSONObject dataObject = responseObject.optJSONObject("data");
            // If "data" is absent, dataObject is null and this throws. The empty catch at the end
            // then makes the whole method do nothing.
            String sdk_type = dataObject.optString("sdk_type");
            JSONArray event_list = dataObject.optJSONArray("event_list");
            JSONObject userObject = dataObject.optJSONObject("user_info");
            String tour_mark = userObject == null ? "" : userObject.optString("tour_mark");  // 用来判断是否是游客模式

            AntiModel antiModel = new AntiModel();

            //如果是游客模式拉起对应的页面
            if (TextUtils.equals("1", tour_mark) && TextUtils.equals("1", sdk_type)) {

                // The tourist branch handles only the first event with action "1" or "2" and a
                // non-empty view. It launches TouristActivity and returns, so it skips both the
                // anti-indulgence launch and the isStop update.
                for (int i = 0; i < event_list.length(); i++) {
                    JSONObject object = event_list.optJSONObject(i);
                    String dc_action = object.optString("action"); // 1=游戏内二次确认，2=游戏内强制拦截
                    String dc_view = object.optString("view");

                    data.putString("dc_action", dc_action);
                    data.putString("dc_view", dc_view);
                    data.putString("intent", "touristLimit");

                    if ((TextUtils.equals(dc_action, "1") || TextUtils.equals(dc_action, "2")) && (!TextUtils.isEmpty(dc_view))) {
                        goThridActivity(c, data, "com.obratix.android.activity.TouristActivity");
                        return;
                    }
                }
            }

            if (event_list != null && event_list.length() > 0){
                // Every event with action "1" or "2" and a non-empty view is collected, and any
                // action "2" among them sets isStop.
                for(int i = 0 ; i < event_list.length(); i++) {
                    JSONObject object = event_list.optJSONObject(i);
                    AntiModel anti = new AntiModel();
                    anti.action = object.optString("action");  //1=游戏内二次确认，2=游戏内强制拦截
                    anti.view = object.optString("view");
                    if ((TextUtils.equals(anti.action, "1") || TextUtils.equals(anti.action, "2")) && (!TextUtils.isEmpty(anti.view))) {
                        if(TextUtils.equals(anti.action, "2")) {
                            // action等于2的：强制拦截游戏,需要停止上报
                            isStop = true;
                        }
                        antiModel.mAntiModelList.add(anti);
                    }
                }
            }

            if (antiModel.mAntiModelList == null || antiModel.mAntiModelList.isEmpty()) return;
            // An empty or non-numeric sdk_type makes Integer.valueOf throw, which is caught, so no
            // activity starts. isStop may already have been set by then.
            data.putInt("sdkType",Integer.valueOf(sdk_type));
            data.putSerializable("antiModle", antiModel);
            // The target activity class comes from PreDefined.getActivity1Class.
            goBSGameAntiIndulegnceActivity(c, data, context.getActivity1Class());

        }catch (Throwable t) {

        }
    }

    private void setHeartbeat(String response, PreDefined context) {
        try {
            if (!TextUtils.isEmpty(response)) {
                LogUtils.e(response);
                JSONObject resultObject = new JSONObject(response);
                // optString also turns a numeric 0 into "0", so a code sent as a number or as a
                // string both match.
                String code = resultObject.optString("code", "-1");
                if ("0".equals(code)) {
                    long miniTime = context.getMinimumIntervalTime();
                    // The server sends recRate in seconds, and it is scaled to milliseconds. If
                    // recRate is missing, the current rate is used. For example, recRate 30 gives
                    // 30000 ms; if the minimum is 60000, the current rate is kept instead.
                    long time_interval = resultObject.optLong("recRate", BaseContext.getInstance().getRecRate() / 1000) * 1000;
                    if (time_interval < miniTime) {
                        time_interval = BaseContext.getInstance().getRecRate();
                    }
                    BaseContext.getInstance().setRecRate(time_interval);
                }
            }
        } catch (Throwable t) {
            LogUtils.printThrowable(t);
        }
    }

}

/*
 * Process-wide singleton that holds network settings and heartbeat state. init copies host lists,
 * timeouts and the minimum interval from PreDefined, then configureCDNData and configureConfigData
 * overwrite parts of them from server or cached JSON. It also keeps the offset between local and
 * server time, the client request id, and running totals that reset when the current date passes
 * the stored system_time. Only instance creation is synchronized. The other fields are read and
 * written without locking.
 */
package com.android.data.sdk.api;

import android.text.TextUtils;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.constant.ConstantTime;
import com.android.data.sdk.domain.model.SchemaHostList;
import com.android.data.sdk.domain.model.Timeout;
import com.android.data.sdk.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseContext {



    /**
     * volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BaseContext instance;
    /**
     * Static and set only in init, where the same value also seeds relativeAppsString.
     */
    private static String DEFAULT_RELATIVE_APPS;
    private SchemaHostList schemaHostList;
    private Timeout commonTimeout;
    private Timeout sniffTimeout;
    private String relativeAppsString;
    private String disableExitGameidString = "";


    /*************---communicate with server---**************/
    private static long diffTime = 0;
    private String clientRequestId = "";
    private String client_request_udid = "";
    private int timerIndex = 0;
    private int offlineIndex = 0;
    private int onlineIndex = 0;
    /**
     * Milliseconds: setHeartbeat stores seconds multiplied by 1000, and getTimeInterval compares
     * it with the minimum.
     */
    private long recRate = 0;
    private long total_time = 0;
    private long total_success_time = 0;
    private long total_count = 0;
    /**
     * Compared in the total getters against the date as an eight-digit yyyyMMdd number, so it must
     * hold a value of that form for the daily reset to work.
     */
    private long system_time = 0;
    private boolean isExact = false;
    private long exactTime = 0;

    public static BaseContext getInstance() {
        if (instance == null) {
            synchronized (BaseContext.class) {
                if (instance == null) {
                    instance = new BaseContext();
                }
            }
        }
        return instance;
    }

    /**
     * Default timeouts exist before init, but schemaHostList stays null until init runs.
     */
    private BaseContext() {
        commonTimeout = new Timeout(ConstantTime.DEFAULT_COMMON_CONNECT_TIMEOUT, ConstantTime.DEFAULT_COMMON_READ_TIMEOUT);
        sniffTimeout = new Timeout(ConstantTime.DEFAULT_SNIFF_CONNECT_TIMEOUT, ConstantTime.DEFAULT_SNIFF_READ_TIMEOUT);
    }



    public void init(PreDefined context) {
        // The configure methods dereference schemaHostList, so init must run before any config is
        // applied.
        schemaHostList = new SchemaHostList(
                context.getDefaultHttpList(),
                context.getDefaultHttpsList(),
                context.getDefaultFreeHttpList(),
                context.getDefaultFreeHttpsList());
        commonTimeout   = new Timeout(context.getDefaultCommoConnTimeout(), context.getDefaultCommoReadTimeout());
        sniffTimeout   = new Timeout(context.getDefaultSniffConnTimeout(), context.getDefaultSniffReadTimeout());
        recRate = context.getMinimumIntervalTime();

        // relativeAppsString is set here only when static data contains DEFAULT_RELATIVE_APPS.
        if (context != null && context.getStaticData() != null && !context.getStaticData().isEmpty()
                && context.getStaticData().containsKey("DEFAULT_RELATIVE_APPS")) {
            relativeAppsString = DEFAULT_RELATIVE_APPS = context.getStaticData().get("DEFAULT_RELATIVE_APPS").toString();
        }
    }

    public Timeout getCommonTimeout(){
        return commonTimeout;
    }

    public SchemaHostList getSchemaHostList(){
        return schemaHostList;
    }

    public Timeout getSniffTimeout(){
        return sniffTimeout;
    }

    public void configureCDNData(JSONObject jsonObject) {
        JSONObject switchJSON = jsonObject.optJSONObject("switch");
        if(switchJSON != null) {
            // optInt gives 0 for a missing timeout and -1 for a missing toggle. Those values mean
            // "leave unchanged" below, so a server timeout of 0 is never applied.
            int businessConTO = switchJSON.optInt("android_connect_timeout");
            int businessReadTO = switchJSON.optInt("android_read_timeout");
            int sniffConTO = switchJSON.optInt("android_verify_connect_timeout");
            int sniffReadTO = switchJSON.optInt("android_verify_read_timeout");
            int httpsToggle = switchJSON.optInt("android_switch_https_v2", -1);
            int exactToggle = switchJSON.optInt("android_switch_exact", -1);
            int exactTime = switchJSON.optInt("android_switch_exact_time", -1);

            if(businessConTO != 0)
                commonTimeout.setConnectTimeout(businessConTO);

            if(businessReadTO != 0)
                commonTimeout.setReadTimeout(businessReadTO);

            if(sniffConTO != 0)
                sniffTimeout.setConnectTimeout(sniffConTO);

            if(sniffReadTO != 0)
                sniffTimeout.setReadTimeout(sniffReadTO);

            if(httpsToggle != -1)
                schemaHostList.setHttpsToggle(httpsToggle);

            if (exactToggle != -1)
                setExact(exactToggle);
            if (exactTime != -1)
                setExactTime(exactTime);
        }


        JSONArray relativeApps = jsonObject.optJSONArray("relative_apps");
        // An absent or empty array leaves the previous list in place.
        if (relativeApps != null && !relativeApps.toString().equals("[]")  && !TextUtils.isEmpty(relativeApps.toString())) {
            relativeAppsString = relativeApps.toString();
        }

        //获取禁止退出的游戏列表
        getCDNDisableExitGameidAndroid(jsonObject);
    }

    public void configureConfigData(JSONObject jsonObject, int type) {
        String httpList = jsonObject.optString("config_android_http_list");
        String httpsList = jsonObject.optString("config_android_https_list");
        String httpFreeList = jsonObject.optString("free_flow_http_list");
        String httpsFreeList = jsonObject.optString("free_flow_https_list");
        int httpsToggle = jsonObject.optInt("android_https_switch", -1);
        // The main lists are stored for TYPE_HEART_BEAT, and the free_flow lists below go to
        // TYPE_REPORT_DATA. Empty strings leave the current lists.
        if (!TextUtils.isEmpty(httpList)) {
            schemaHostList.setHttpList(httpList, SchemaHostList.TYPE_HEART_BEAT);
        }

        if (!TextUtils.isEmpty(httpsList)) {
            schemaHostList.setHttpsList(httpsList, SchemaHostList.TYPE_HEART_BEAT);
        }

        if (!TextUtils.isEmpty(httpFreeList)) {
            schemaHostList.setHttpList(httpFreeList, SchemaHostList.TYPE_REPORT_DATA);
        }

        if (!TextUtils.isEmpty(httpsFreeList)) {
            schemaHostList.setHttpsList(httpsFreeList, SchemaHostList.TYPE_REPORT_DATA);
        }

        if(httpsToggle != -1 && type == 0)
            schemaHostList.setHttpsToggle(httpsToggle);
    }

    public String getRelativeAppsString(){
        return relativeAppsString;
    }

    /**
     * 获取禁止退出的游戏列表
     * @param rootJson cdn json数据
     */
    public void getCDNDisableExitGameidAndroid(JSONObject rootJson) {
        try {
            JSONArray disableExitGameid = rootJson.optJSONArray("disable_exit_gameid_android");
            if (disableExitGameid != null && !disableExitGameid.toString().equals("[]") && !TextUtils.isEmpty(disableExitGameid.toString())) {
                disableExitGameidString = disableExitGameid.toString();  //存在就获取
            }
        } catch (Throwable t) {

        }
    }

    /**
     * 判断游戏是否在禁止退出的游戏列表中
     * @param appId 游戏id
     * @return true：在列表中。false：不在列表中
     */
    public boolean enableExitGame(String appId) {
        try {
            // Returns true only when appId appears in the stored list; an empty list gives false.
            if (TextUtils.isEmpty(disableExitGameidString)) {
                return false;
            }
            JSONArray object = new JSONArray(disableExitGameidString);
            for (int i = 0; i < object.length(); i++) {
                // A non-string entry, such as a number, fails the cast, and the catch returns
                // false.
                String gameId = (String)object.get(i);
                if (TextUtils.equals(gameId, appId)) {
                    return true;
                }
            }

            return false;

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    public void setDiffTime(JSONObject jObject) {
        try {
            // A missing timestamp throws and leaves diffTime unchanged. For example, local 1000500
            // and server 1000000 give diffTime 500, so getSystemTime subtracts 500.
            long server_time = jObject.getLong("timestamp");
            diffTime = System.currentTimeMillis() - server_time;
        } catch (JSONException jsonEx) {
        }
    }

    public long getSystemTime() {
        return System.currentTimeMillis() - diffTime;
    }

    public void setClientRequestId(JSONObject jObject) {
        //取服务端返回的clientRequestId，取不到则置空
        try {
            // A missing clientRequestId resets the id to "" instead of keeping the old one.
            clientRequestId = jObject.getString("clientRequestId");
        }catch (Throwable t) {
            clientRequestId = "";
        }
    }

    public String getClientRequestId() {
        return clientRequestId;
    }

    public void setClientRequestUdid(String udid) {
        client_request_udid = udid;
    }

    public String getClientRequestUdid() {
        return client_request_udid;
    }

    public void setTimerIndex(int index) {
        timerIndex = index;
    }

    public int getTimerIndex() {
        return timerIndex;
    }

    public void setOfflineIndex(int index) {
        offlineIndex = index;
    }

    public int getOfflineIndex() {
        return offlineIndex;
    }

    public void setOnlineIndex(int index) {
        onlineIndex = index;
    }

    public int getOnlineIndex() {
        return onlineIndex;
    }

    public void setRecRate(long index) {
        recRate = index;
    }

    public long getRecRate() {
        return recRate;
    }

    public void clearTotal_time() {
        total_time = 0;
    }

    public void setTotal_time(long index) {
        // Adds to the running total rather than replacing it. The other setTotal methods do the
        // same.
        total_time = total_time + index;
    }

    public long getTotal_time() {

        // If system_time was never set (0), any date exceeds it, so every read clears the total.
        String curTime = FileUtils.getCurDate(BaseContext.getInstance().getSystemTime(), "yyyyMMdd");
        long curSystemTime = Long.parseLong(curTime);
        if (curSystemTime > BaseContext.getInstance().getSystem_time()) {
            clearTotal_time();
        }

        return total_time;
    }

    public void clearTotal_success_time() {
        total_success_time = 0;
    }

    public void setTotal_success_time(long index) {
        total_success_time = total_success_time + index;
    }

    public long getTotal_success_time() {
        String curTime = FileUtils.getCurDate(BaseContext.getInstance().getSystemTime(), "yyyyMMdd");
        long curSystemTime = Long.parseLong(curTime);
        if (curSystemTime > BaseContext.getInstance().getSystem_time()) {
            clearTotal_success_time();
        }
        return total_success_time;
    }

    public void clearTotal_count() {
        total_count = 0;
    }

    public void setTotal_count(long index) {
        total_count = total_count + index;
    }

    public long getTotal_count() {

        String curTime = FileUtils.getCurDate(BaseContext.getInstance().getSystemTime(), "yyyyMMdd");
        long curSystemTime = Long.parseLong(curTime);
        if (curSystemTime > BaseContext.getInstance().getSystem_time()) {
            clearTotal_count();
        }

        return total_count;
    }

    public void setSystem_time(long index) {
        system_time = index;
    }

    public long getSystem_time() {
        return system_time;
    }

    /**
     * Resets counters and indices but leaves timerIndex, recRate and system_time untouched.
     */
    public void clear() {
        setOfflineIndex(0);
        setOnlineIndex(0);
        clearTotal_count();
        clearTotal_success_time();
        clearTotal_time();
    }

    public long getTimeInterval() {
        long time = BaseContext.getInstance().getRecRate();

        // Rates below ConstantTime.MINIMUM_TIME_INTERVAL are raised to it, so the result is never
        // under that floor.
        if (time < ConstantTime.MINIMUM_TIME_INTERVAL) {
            time = ConstantTime.MINIMUM_TIME_INTERVAL;
        }
        return time;
    }

    public void setExact(int isExact){
        // Only the value 1 enables exact mode; any other value disables it.
        this.isExact = isExact == 1;
    }

    public boolean  getIsExact(){
        return isExact;
    }

    public void setExactTime(long exactTime){
        this.exactTime = exactTime;
    }

    public long  getExactTime(){
        return exactTime;
    }

}

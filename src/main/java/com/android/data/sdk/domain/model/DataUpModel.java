/*
 * Mutable, cloneable payload for one data-report or heartbeat request. Every field except id
 * carries the RequestParamsField annotation. The constructor seeds SDK version, environment,
 * interval and both buvids from PreDefined, and setters fill the rest. The new* helpers stamp a
 * fresh report time, login id or request id. client_count counts within one login: newLogin_uuid
 * resets it and clientCountIncrease adds to it.
 */
package com.android.data.sdk.domain.model;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.domain.interfaces.RequestParamsField;

import java.util.Locale;
import java.util.UUID;

public class DataUpModel implements Cloneable {
    private int id;//Id
    @RequestParamsField
    private String channel_id;//渠道号
    @RequestParamsField
    private String merchant_id;//商户号
    @RequestParamsField
    private String server_id;//服务器号码
    @RequestParamsField
    private String app_id;
    @RequestParamsField
    private String uid;//渠道用户id
    @RequestParamsField
    private String ver;//app版本
    /**
     * Stays "0" only when the constructor gets a null PreDefined.
     */
    @RequestParamsField
    private String sdk_ver = "0";
    @RequestParamsField
    private String version_code;//app版本号
    /**
     * Defaults to 1 unless set.
     */
    @RequestParamsField
    private int sdk_log_type = 1;
    @RequestParamsField
    private int current_env;
    /**
     * Defaults to 3, the same value DeviceInfoModel.handerDevice writes for platform.
     */
    @RequestParamsField
    private int platform = 3;//平台类型
    @RequestParamsField
    private int net;//网络类型
    @RequestParamsField
    private int operators;//运营商
    @RequestParamsField
    private String model;//设备型号
    @RequestParamsField
    private String pf_ver;//平台版本
    @RequestParamsField
    private String udid;//设备标识码
    @RequestParamsField
    private String dp;//分辨率
    /**
     * Defaults to "0", the value DeviceInfoModel also fixes for idfa.
     */
    @RequestParamsField
    private String idfa = "0";
    @RequestParamsField
    private String client_request_uuid;//请求id
    @RequestParamsField
    private String login_uuid;//登录id
    @RequestParamsField
    private String report_time;//上报时间
    /**
     * Defaults to "heartbeat", so a model built without setAction_name reports as a heartbeat.
     */
    @RequestParamsField
    private String action_name = "heartbeat";
    @RequestParamsField
    private boolean real_time = true;
    /**
     * Reset to 0 by newLogin_uuid and raised by one per clientCountIncrease; the two calls
     * together count requests within one login.
     */
    @RequestParamsField
    private long client_count = 0L;
    /**
     * 120 * 1000 = 120000 by default, replaced by PreDefined.getIntervalTime in the constructor
     * when PreDefined is given.
     */
    @RequestParamsField
    private long interval_time = 120 * 1000;
    /**
     * Starts as an empty string but takes whatever PreDefined returns, which may differ from "".
     */
    @RequestParamsField
    private String old_buvid = "";
    @RequestParamsField
    private String cur_buvid = "";
    @RequestParamsField
    private String appkey;

    /**
     * The three total fields start as empty strings, not null, until set.
     */
    @RequestParamsField
    private String total_time = "";
    @RequestParamsField
    private String total_success_time = "";
    @RequestParamsField
    private String total_count = "";
    @RequestParamsField
    private String age;

    /**
     * With a null PreDefined every field keeps its declared default; otherwise these five are
     * overwritten.
     */
    public DataUpModel(PreDefined preDefined) {
        if (preDefined != null) {
            this.sdk_ver = preDefined.getSdkVersion();
            this.current_env = preDefined.getEnv();
            this.interval_time = preDefined.getIntervalTime();
            this.old_buvid = preDefined.getOldBuvid();
            this.cur_buvid = preDefined.getCurBuvid();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public int getSdk_log_type() {
        return sdk_log_type;
    }

    public void setSdk_log_type(int sdk_log_type) {
        this.sdk_log_type = sdk_log_type;
    }

    public String getSdk_ver() {
        return sdk_ver;
    }

    public void setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
    }

    public int getCurrent_env() {
        return current_env;
    }

    public void setCurrent_env(int current_env) {
        this.current_env = current_env;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getNet() {
        return net;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public int getOperators() {
        return operators;
    }

    public void setOperators(int operators) {
        this.operators = operators;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPf_ver() {
        return pf_ver;
    }

    public void setPf_ver(String pf_ver) {
        this.pf_ver = pf_ver;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getDp() {
        return dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getAction_name() {
        return action_name;
    }

    public void setAction_name(String action_name) {
        this.action_name = action_name;
    }

    public boolean isReal_time() {
        return real_time;
    }

    public String getReport_time() {
        return report_time;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
    }

    public String getLogin_uuid() {
        return login_uuid;
    }

    public void setLogin_uuid(String login_uuid) {
        this.login_uuid = login_uuid;
    }

    /**
     * Stores the current epoch milliseconds as a decimal string.
     */
    public void newReport_time() {
        this.report_time = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Starts a new login session with a random UUID upper-cased in the default locale, and resets
     * client_count. Example: after three clientCountIncrease calls the count is 3, and this call
     * sets it back to 0.
     */
    public void newLogin_uuid() {
        this.login_uuid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
        this.client_count = 0;
    }

    public String getClient_request_uuid() {
        return client_request_uuid;
    }

    public void setClient_request_uuid(String client_request_uuid) {
        this.client_request_uuid = client_request_uuid;
    }

    /**
     * Per-request id; unlike newLogin_uuid it leaves client_count unchanged.
     */
    public void newRequest_uuid() {
        this.client_request_uuid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
    }

    /**
     * Adds one; only newLogin_uuid or setClient_count lowers it again.
     */
    public void clientCountIncrease() {
        ++this.client_count;
    }

    /**
     * Returns the same field as isReal_time.
     */
    public boolean getReal_time() {
        return real_time;
    }

    public void setReal_time(boolean real_time) {
        this.real_time = real_time;
    }

    public long getClient_count() {
        return client_count;
    }

    public void setClient_count(long client_count) {
        this.client_count = client_count;
    }

    public long getInterval_time() {
        return interval_time;
    }

    public void setInterval_time(long interval_time) {
        this.interval_time = interval_time;
    }

    /**
     * A shallow copy from Object.clone. Every field is a primitive or an immutable String, so
     * setters on the clone leave the original unchanged.
     */
    @Override
    public DataUpModel clone() throws CloneNotSupportedException {
        return (DataUpModel) super.clone();
    }

    public String getOld_buvid() {
        return old_buvid;
    }

    public void setOld_buvid(String old_buvid) {
        this.old_buvid = old_buvid;
    }

    public String getCur_buvid() {
        return cur_buvid;
    }

    public void setCur_buvid(String cur_buvid) {
        this.cur_buvid = cur_buvid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getTotal_success_time() {
        return total_success_time;
    }

    public void setTotal_success_time(String total_success_time) {
        this.total_success_time = total_success_time;
    }

    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}

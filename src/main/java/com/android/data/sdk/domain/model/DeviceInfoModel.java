/*
 * Collects device and app facts from an Activity into a flat model with getters and setters.
 * handerDevice fills the fields in sequence. Operator, model and OS release come from the JSON
 * that DeviceInfo.getDeviceInfo returns. Network type comes from ConnectivityManager, version name
 * and code from PackageManager, and udid from DeviceUtil. The lookup helpers catch their own
 * failures and fall back to fixed defaults.
 */
package com.android.data.sdk.domain.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.utils.DeviceInfo;
import com.android.data.sdk.utils.LogUtils;
import com.base.commonlib.device.DeviceUtil;

import org.json.JSONObject;

public class DeviceInfoModel {
    
    private int platform;//平台
    private int net;//网络
    private int operators;//运营商
    private String model;//设备模型
    private String pf_ver;//系统版本
    private String udid;//设备唯一标识
    private String dp;//分辨率
    private String idfa = "0";
    private String ver;
    private String version_code;

    
    public int getPlatform(){
        return platform;
    }

    public void setPlatform(int platform){
        this.platform = platform;
    }

    public int getNet(){
        return net;
    }

    public void setNet(int net){
        this.net = net;
    }

    public int getOperators(){
        return operators;
    }

    public void setOperators(int operators){
        this.operators = operators;
    }

    public String getModel(){
        return model;
    }

    public void setModel(String model){
        this.model = model;
    }

    public String getPf_ver(){
        return pf_ver;
    }

    public void setPf_ver(String pf_ver){
        this.pf_ver = pf_ver;
    }

    public String getUdid(){
        return udid;
    }

    public void setUdid(String udid){
        this.udid = udid;
    }

    public String getDp(){
        return dp;
    }

    public void setDp(String dp){
        this.dp = dp;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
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

    /**
     * Platform 3 and idfa "0" are fixed here. getOperator, getModel and getPfVer each build their
     * own DeviceInfo and call getDeviceInfo again, so device info is gathered three times per
     * call.
     */
    public void handerDevice(Activity activity, PreDefined preDefined){
        this.platform = 3;
        this.net = getNetWork(activity);
        this.operators = getOperator(activity,preDefined);
        this.model = getModel(activity,preDefined);
        this.pf_ver = getPfVer(activity,preDefined);
        this.udid = DeviceUtil.getInstance(activity).getUdid();
        this.dp = getDp(activity);
        this.ver = getAppVersion(activity);
        version_code = getAppVersionCode(activity);
        idfa = "0";
    }


    /**
     * Reports the default display size in pixels as width*height, e.g. "1080*2340", or keeps "none
     * * none" when any step of the window lookup throws.
     */
    private String getDp(Activity activity){
        String info = "none * none";
        try{
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            info = metrics.widthPixels + "*" + metrics.heightPixels;
        }catch (Exception e){
            LogUtils.printExceptionStackTrace(e);
        }
        return info;
    }
    // Wi-Fi reports 4, every other or missing connection reports 5
    private int getNetWork(Context context) {
        // The codes are kept as strings and parsed on return; a Throwable during the lookup is
        // logged and also yields 5.
        String WIFI = "4";
        String OTHER_NET = "5";
        try {
            ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectionManager != null) {
                networkInfo = connectionManager.getActiveNetworkInfo();
            }
            // A network that is still connecting counts as present; mobile, ethernet and any other
            // type take the default branch.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        return Integer.parseInt(WIFI);
                    default:
                        return Integer.parseInt(OTHER_NET);
                }
            }
        } catch (Throwable info) {
            LogUtils.printThrowable(info);
        }
        return Integer.parseInt(OTHER_NET);
    }

    /**
     * Maps the provider name from the device-info JSON to a code: CHINA_MOBILE 1, CHINA_UNICOM 2,
     * CHINA_TELCOM 3, else 5. A failed lookup leaves "UNKNOWN", which skips the switch and keeps
     * 5. Example: "CHINA_UNICOM" returns 2.
     */
    private int getOperator(Context activity , PreDefined preDefined) {
        int operator = 5;
        DeviceInfo deviceInfo = new DeviceInfo(activity);
        JSONObject json = deviceInfo.getDeviceInfo(preDefined);
        String providerName = "UNKNOWN";
        try {
            providerName = json.getString("ProvidersName ");
        } catch (Throwable info) {
            LogUtils.printThrowable(info);
        }
        if (!providerName.equals("UNKNOWN")) {
            switch (providerName) {
                case "CHINA_MOBILE":
                    operator = 1;
                    break;

                case "CHINA_UNICOM":
                    operator = 2;
                    break;

                case "CHINA_TELCOM":
                    operator = 3;
                    break;

                default:
                    operator = 5;
                    break;
            }
        }
        return operator;
    }
    /**
     * Falls back to "other_android" when the JSON has no model entry or the lookup throws.
     */
    private String getModel(Context context , PreDefined preDefined) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        JSONObject json = deviceInfo.getDeviceInfo(preDefined);
        String model = "other_android";
        try {
            model = json.getString("model");
        } catch (Throwable info) {
            LogUtils.printThrowable(info);
        }
        return model;
    }
    /**
     * Reads the "release" entry and falls back to "other_pf_ver" on any failure.
     */
    private String getPfVer(Context context , PreDefined preDefined) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        JSONObject json = deviceInfo.getDeviceInfo(preDefined);
        String pfVer = "other_pf_ver";
        try {
            pfVer = json.getString("release");
        } catch (Throwable info) {
            LogUtils.printThrowable(info);
        }
        return pfVer;
    }

    /**
     * Version name of this app's own package; stays "" when the package lookup throws
     * NameNotFoundException.
     */
    private String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String version = "" ;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return version;
    }

    /**
     * API 28 and up read getLongVersionCode, while older versions read the int versionCode. The
     * number is returned as a decimal string, e.g. 42 gives "42", and "0" when the package is not
     * found.
     */
    private String getAppVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        long versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return versionCode + "";
    }
}

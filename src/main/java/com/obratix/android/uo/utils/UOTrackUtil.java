/*
 * Forwards analytics events to the shared Track singleton. Each trackXxx or scan method fixes a
 * category string such as "init", "login" or "pay" and passes it to uploadEvent, along with the
 * caller's event id and optional parameter map. uploadEvent reports it as a custom event, and the
 * single-argument overloads pass a null map. reportProductEvent uses Track's product-event report
 * instead, and reportProductEventWithArray first turns a flat key/value array into a map.
 * Exceptions thrown while reporting are caught and printed, so callers never see a failure.
 */
package com.obratix.android.uo.utils;

import com.base.trackingdata.Track;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 用于数据上报
 */
public class UOTrackUtil {

    /**
     * init事件
     */
    public static void trackInitEvent(String eventId) {
        // The one-argument form reports with a null parameter map; the login, pay, update,
        // protocol and push overloads follow the same pattern.
        trackInitEvent(eventId, null);
    }

    public static void trackInitEvent(String eventId, Map<String, String> params) {
        uploadEvent("init", eventId, params);
    }

    /**
     * login事件
     */
    public static void trackLoginEvent(String eventId) {
        trackLoginEvent(eventId, null);
    }

    public static void trackLoginEvent(String eventId, Map<String, String> params) {
        uploadEvent("login", eventId, params);
    }

    /**
     * pay事件
     */
    public static void trackPayEvent(String eventId) {
        trackPayEvent(eventId, null);
    }

    public static void trackPayEvent(String eventId, Map<String, String> params) {
        uploadEvent("pay", eventId, params);
    }

    public static void trackUpdateEvent(String eventId) {
        trackUpdateEvent(eventId, null);
    }

    public static void trackUpdateEvent(String eventId, Map<String,String> params) {
        uploadEvent("update", eventId,params);
    }

    /**
     * protocol事件
     */
    public static void trackProtocolEvent(String eventId){
        uploadEvent("protocol",eventId,null);
    }

    public static void trackProtocolEvent(String eventId,Map<String,String> params){
        uploadEvent("protocol",eventId,params);
    }

    /**
     * push事件
     */
    public static void trackPushEvent(String eventId, Map<String,String> params){
        uploadEvent("push",eventId,params);
    }
    public static void trackPushEvent(String eventId){
        uploadEvent("push",eventId,null);
    }

    /**
     * 心跳事件
     */
    public static void trackHeartBeatEvent(String eventId, Map<String,String> params){
        uploadEvent("heartBeat",eventId,params);
    }

    /**
     * 渠道事件
     */
    public static void trackChannelEvent(String eventId, Map<String,String> params){
        // The category string sent is "channelImpl", which differs from the method name.
        uploadEvent("channelImpl",eventId,params);
    }

    /**
     * 注销账号事件
     */
    public static void trackCloseAccountEvent(String eventId, Map<String,String> params){
        uploadEvent("closeAccount",eventId,params);
    }

    /**
     * 云存储事件
     */
    public static void trackCloudStorageEvent(String eventId, Map<String,String> params){
        uploadEvent("cloudStorage",eventId,params);
    }

    /**
     * 用户动作事件
     */
    public static void trackUserActionEvent(String eventId, Map<String,String> params){
        uploadEvent("userAction",eventId,params);
    }

    /**
     * 扫码登录事件扫码
     */
    public static void scanLoginQRCodeEvent(String eventId, Map<String,String> params){
        uploadEvent("scanLoginQRCode",eventId,params);
    }

    /**
     * 扫码登录事件授权
     */
    public static void scanLoginQRCodeAuthEvent(String eventId, Map<String,String> params){
        uploadEvent("scanLoginQRCodeAuth",eventId,params);
    }

    /**
     * Reports through Track's custom-event call with a leading true flag and the fixed "UO" and
     * "2" arguments, with pageName as the category. Any exception, including one from
     * Track.getInstance(), is caught and printed, so analytics never interrupts the caller.
     */
    public static void uploadEvent(String pageName,String eventId,Map<String,String> params) {
        try {
            Track.getInstance().reportCustomEvent(true,pageName,
                    eventId,
                    "UO",
                    "2",
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike uploadEvent, this calls Track's product-event report with no fixed extra arguments;
     * failures are likewise caught and printed.
     */
    public static void reportProductEvent(String pageName,String eventId,Map<String,String> params){
        try {
            Track.getInstance().reportProductEvent(pageName,
                    eventId,
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏上报事件
     * @param pageName 事件名称
     * @param eventId 事件ID
     * @param params 事件的数组形式
     */
    public static void reportProductEventWithArray(String pageName,String eventId,String[] params){
        LogUtils.d("3.3.4::上报SDK事件::"+pageName+"|"+eventId+"------");
        // Stays null for a null or empty array, so the product event is then reported with a null
        // map.
        HashMap<String,String> paramsMap = null;
        if (params != null && params.length > 0) {
            paramsMap = new HashMap<>();
            // Elements are read in pairs: index 2i is a key and 2i+1 its value. An odd-length
            // array drops its last element, e.g. length 5 gives 2 pairs from indexes 0 to 3. A
            // repeated key keeps the later value.
            for (int i = 0; i < params.length/2; i++) {
                paramsMap.put(params[i*2],params[i*2+1]);
                LogUtils.e("3.3.4::key="+params[i*2]+"|value="+params[i*2+1]);
            }
        }
        LogUtils.d("3.3.4::---------------------");
        reportProductEvent(pageName,eventId,paramsMap);
    }
}

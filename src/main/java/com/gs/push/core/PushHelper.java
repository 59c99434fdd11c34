/*
 * Sets up and drives the push library. init parses optional notification-channel JSON from a
 * string resource. It then builds the config from the foundation, params, logging, event and
 * switch-strategy delegates, and initialises the library with the click handler. The other methods
 * are thin calls into BPush. PushService guards the order of calls; the Application and the
 * listener are static state read here and by the delegates.
 */
package com.gs.push.core;

import android.app.Application;
import android.text.TextUtils;

import com.bilibili.lib.push.BPush;
import com.bilibili.lib.push.BPushConfig;
import com.bilibili.lib.push.PushNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushHelper {
    protected static Application application;
    /**
     * Read by BPushBehaviorImpl and BPushNeuronsImpl, which check it for null before use.
     */
    protected static GSPushCallBack mPushListener;


    protected static void init(GSPushParams gsPushParams) {
        application = gsPushParams.getApplication();
        List<PushNotification> notifications = new ArrayList<>();
        // The expected shape is an array of objects, each with pushType and a channels array of
        // id, name, importance and description. For example,
        // [{"pushType":3,"channels":[{"id":"a","name":"A","importance":4}]}] yields one
        // PushNotification with one channel.
        String oppoChannels = ResourceUtils.getResString(application, ResourceUtils.PUSH_OPPO_CHANNELS);

        if (!TextUtils.isEmpty(oppoChannels)) {
            try {
                JSONArray arrayTypes = new JSONArray(oppoChannels);
                int length = arrayTypes.length();
                for (int i = 0; i < length; i++) {
                    // A non-object entry or a missing channels array throws, and the catch below
                    // ends parsing there while keeping the entries already added.
                    JSONObject item = arrayTypes.optJSONObject(i);

                    PushNotification pushNotification = new PushNotification();
                    pushNotification.pushType = item.optInt("pushType");

                    List<PushNotification.Channel> channels = new ArrayList<>();
                    JSONArray arrayChannels = item.getJSONArray("channels");
                    int lengthC = arrayChannels.length();
                    for (int c = 0; c < lengthC; c++) {
                        PushNotification.Channel channel = new PushNotification.Channel();
                        JSONObject itemC = arrayChannels.optJSONObject(c);
                        channel.id = itemC.optString("id");
                        channel.name = itemC.optString("name");
                        channel.importance = itemC.optInt("importance");
                        channel.description = itemC.optString("description");
                        channels.add(channel);
                    }
                    pushNotification.channels = channels;
                    notifications.add(pushNotification);
                }

            } catch (Throwable e) {

            }
        }

        BPushFoundationImpl foundation = new BPushFoundationImpl(gsPushParams);
        BPushParamsImpl pushParams = new BPushParamsImpl(foundation);
        // One foundation instance serves as both the params source and the foundation delegate, so
        // both paths share its credential caches; debugging and downgrade are always on here.
        BPushConfig config = new BPushConfig.Builder(pushParams)
                .setDebuggable(true)
                .setNotificationChannels(notifications)
                .enableDowngrade(true)
                .setLogDelegate(new BLogImpl(gsPushParams.isEnableLog()))
                .setNeuronsDelegate(new BPushNeuronsImpl())
                .setFoundationDelegate(foundation)
                .setPushSwitchStrategy(new BPushSwitchStrategyImpl())
                .build();

        BPush.init(application.getApplicationContext(), config, new BPushBehaviorImpl());
    }


    protected static void start() {
        BPush.startupPushService();
    }

    protected static void setGSPushCallBack(GSPushCallBack pushListener) {
        mPushListener = pushListener;
    }

    /**
     * Uses the Application stored by init, so this must not run before init.
     */
    protected static boolean isNotificationAuth() {
        return PushAuthHelper.checkAndPop(application.getApplicationContext());
    }

    protected static void triggerUpdateUserInfo(boolean isLogin) {
        BPush.triggerUpdateUserInfo(isLogin);
    }

    protected static void reportForeground() {
        BPush.reportForeground();
    }

    protected static void refreshPushStatus() {
        BPush.refreshPushStatus();
    }


}

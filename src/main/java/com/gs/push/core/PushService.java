/*
 * The public entry point, which gates each call on two static flags. initPush sets up the library
 * only when the params are valid and the library class is on the classpath. startPush needs a
 * prior successful init. The user-info, foreground and status calls need both init and start.
 * Calls made out of order are ignored without any error.
 */
package com.gs.push.core;

import android.app.Activity;

public class PushService {

    private static boolean isInit = false;
    private static boolean isStart = false;


    public static void initPush(GSPushParams gsPushParams) {
        if (ResourceUtils.checkPushParams(gsPushParams) && checkPushLib()) {
            PushHelper.init(gsPushParams);
            isInit = true;
        }
    }

    public static void startPush() {
        if (isInit) {
            PushHelper.start();
            isStart = true;
        }
    }

    public static void setGSPushCallBack(GSPushCallBack pushListener) {
        // A listener passed before a successful init is discarded, not kept for later.
        if (isInit) {
            PushHelper.setGSPushCallBack(pushListener);
        }
    }

    public static boolean isNotificationAuth() {
        if (isInit) {
            return PushHelper.isNotificationAuth();
        }

        return false;
    }

    public static void triggerUpdateUserInfo(boolean isLogin) {
        if (isInit && isStart) {
            PushHelper.triggerUpdateUserInfo(isLogin);
        }
    }

    public static void reportForeground() {
        if (isInit && isStart) {
            PushHelper.reportForeground();
        }
    }

    public static void refreshPushStatus() {
        if (isInit && isStart) {
            PushHelper.refreshPushStatus();
        }

    }

    /**
     * Needs only the library class to be present, not a prior init.
     */
    public static void goToSystemSetting(Activity context) {
        if (checkPushLib()) {
            PushAuthHelper.goToSystemSetting(context);
        }

    }

    /**
     * Probes for the library class by name; when it is absent, the stack trace is printed and
     * false is returned.
     */
    private static boolean checkPushLib() {

        try {
            Class.forName("com.bilibili.lib.push.BPush");

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

}

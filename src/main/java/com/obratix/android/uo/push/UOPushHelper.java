/*
 * Process-wide singleton that runs the push lifecycle. initPush stores the Application, checks
 * config and library, then registers params and a reused callback with PushService. startPush
 * attaches the game's click listener and starts the service at most once through startPushDefault.
 * checkPopAuthDialog either reports success at once or launches UOPushAuthActivity, which reports
 * it later through mInitListener. The static isInitGSPush gates every PushService call here.
 * initPush must come first: otherwise mApplication is null, the library check fails and startPush
 * does nothing.
 */
package com.obratix.android.uo.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obratix.android.uo.shell.callback.InitListener;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.gs.push.core.PushService;
import com.jalnovel.android.main.shell.model.User;

public class UOPushHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UOPushHelper instance;

    private Application mApplication;
    private boolean isStartDefault = false;
    /**
     * Any nonzero value makes checkPopAuthDialog report success without showing the prompt.
     */
    public static int uoPushSetting = 0;
    public static final String CALLBACK_PUSH_AUTHDIALOG = "cb_push_authdialog";

    private static boolean isInitGSPush = false; //GS推送是否被初始化
    private UOPushCallBackImpl pushCallBack; //GS推送的回调，设置成单例，到其他地方去设置CP的监听
    /**
     * Read by UOPushAuthActivity.onDestroy; holds the listener of the latest checkPopAuthDialog
     * call.
     */
    public InitListener mInitListener;
    public User mUser;

    private UOPushHelper() {
    }

    public static UOPushHelper getInstance() {
        if (instance == null) {
            synchronized (UOPushHelper.class) {
                if (instance == null) {
                    instance = new UOPushHelper();
                }
            }
        }
        return instance;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public User getUser() {
        return mUser;
    }

    public void initPush(Application application) {
        this.mApplication = application;
        LogUtils.i("PUSH::initPush--1");
        if (checkGSPushCoreLib(mApplication)) {
            LogUtils.i("PUSH::initPush--2");
            isInitGSPush = true;
            // The callback is created once and reused, so repeated initPush calls keep any
            // listener already attached.
            if (pushCallBack == null) {
                pushCallBack = new UOPushCallBackImpl();
            }
            PushService.initPush(new UOPushParamsImpl(application));
            PushService.setGSPushCallBack(pushCallBack);
            LogUtils.i("PUSH::initPush--3");
        }
    }

    public void startPush(PushCallBack cpPushListener) {
        LogUtils.i("PUSH::startPush--1");
        UOTrackUtil.trackPushEvent("startPush1");
        if (checkGSPushCoreLib(mApplication)) {
            UOTrackUtil.trackPushEvent("startPush2");
            LogUtils.i("PUSH::startPush--2");
            // Without a successful initPush only the first tracking events fire and the listener
            // is not stored.
            if (isInitGSPush) {
                LogUtils.i("PUSH::startPush--3");
                pushCallBack.setCpPushListener(cpPushListener);
                UOTrackUtil.trackPushEvent("startPush3");
                // isStartDefault ensures PushService.startPush runs only once through this path;
                // startPushDefault sets it.
                if (!isStartDefault) {
                    startPushDefault();
                    UOTrackUtil.trackPushEvent("startPush4");
                    LogUtils.i("PUSH::startPush--4");
                }
            }
            LogUtils.i("PUSH::startPush--5");
        }
    }

    public void startPushDefault() {
        if (isInitGSPush) {
            isStartDefault = true;
            PushService.startPush();
        }
    }

    /**
     * Example: uoPushSetting 0 and isNotificationAuth true launch the prompt, so onSuccess waits
     * for that activity's onDestroy. With isNotificationAuth false, onSuccess runs immediately.
     */
    public void checkPopAuthDialog(Context context, InitListener initListener) {
        this.mInitListener = initListener;
        if (uoPushSetting != 0) {
            LogUtils.i("initSucc.pushdialog.1--");
            initListener.onSuccess();
            return;
        }
        if (isNotificationAuth(context)) {
            Intent intent = new Intent(context, UOPushAuthActivity.class);
            context.startActivity(intent);
        } else {
            LogUtils.i("initSucc.pushdialog.2--");
            initListener.onSuccess();
        }
    }

    public boolean isNotificationAuth(Context context) {
        // Before a successful initPush this returns false, so the prompt is never launched then.
        if (isInitGSPush) {
            boolean isNotificationAuth = PushService.isNotificationAuth();
            LogUtils.i("PUSH::isNotificationAuth=" + isNotificationAuth);
            return isNotificationAuth;
        }
        return false;
    }

    public static void triggerUpdateUserInfo(boolean isLogin) {
        if (isInitGSPush) {
            PushService.triggerUpdateUserInfo(isLogin);
        }
    }

    public static void reportForeground() {
        if (isInitGSPush) {
            PushService.reportForeground();
        }
    }

    /**
     * Passes only when all three push string resources are non-empty and PushService can be
     * loaded. Any Throwable during lookup, including a missing resource, yields false.
     */
    public boolean checkGSPushCoreLib(Application application) {
        if (null == application) {
            LogUtils.e("push:application is null");
            return false;
        }
        try {
            String pushGscAppid = application.getString(ResourceUtil.getStringId(application, "push_gsc_appid"));
            String pushGscAppkey = application.getString(ResourceUtil.getStringId(application, "push_gsc_appkey"));
            String pushGscSecretkey = application.getString(ResourceUtil.getStringId(application, "push_gsc_secretkey"));
            final boolean hasPushParams = !TextUtils.isEmpty(pushGscAppid) && !TextUtils.isEmpty(pushGscAppkey) && !TextUtils.isEmpty(pushGscSecretkey);
            LogUtils.i("push:check push param:" + hasPushParams);
            if (hasPushParams) {
                // 确认推送核心库已被打包
                Class.forName("com.gs.push.core.PushService");
                return true;
            } else {
                LogUtils.i("push:no push param");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}

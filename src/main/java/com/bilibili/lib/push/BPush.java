/*
 * Holds the push manager and config as process-wide singletons that must be set by init before any
 * other entry point is used. init creates the manager only on the first call, but it registers
 * activity and process lifecycle observers and clears the badge on every call. The other static
 * methods hand work to the manager, and getBPushManager throws when init has not run yet.
 */
package com.bilibili.lib.push;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.bilibili.gsdroid.thread.HandlerThreads;
import com.bilibili.lib.push.utils.AppForeLifeCycleObserver;
import com.bilibili.lib.push.utils.ApplicationLifecycleHelper;
import com.bilibili.lib.push.utils.PushActivityStackLifeCycle;

/**
 * 推送服务入口，需先调用 {@link com.bilibili.lib.push.BPush#init(Context, BPushConfig, IPushBehavior)}
 */
public class BPush {

    private static volatile BPushManager sInstance;
    private static volatile BPushConfig sConfig;

    static BPushManager getBPushManager() {
        // Unlocked fast path once set; the locked re-check still throws if init never ran.
        if (sInstance == null) {//双重检锁
            synchronized (BPush.class) {
                if (sInstance == null) {
                    throw new RuntimeException("Must call init before using BPush");
                }
            }
        }
        return sInstance;
    }

    static BPushConfig getPushConfig() {
        // Returns null before init, so startupPushService needs init first.
        synchronized (BPushConfig.class) {
            return sConfig;
        }
    }


    /**
     * 初始化推送服务
     */
    public static void init(final Context context, final BPushConfig config, IPushBehavior behavior) {
        if (sInstance == null) {
            synchronized (BPush.class) {
                if (sInstance == null) {
                    sConfig = config;
                    // The application context must be an Application, or this cast throws
                    // ClassCastException.
                    sInstance = new BPushManager(((Application) context.getApplicationContext()), behavior);
                    ApplicationLifecycleHelper.init();
                }
            }
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new PushActivityStackLifeCycle());
        HandlerThreads.runOn(0, new Runnable() {
            @Override
            public void run() {
                ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppForeLifeCycleObserver(context));
            }
        });
        RedDotHelper.clearRedDot(context);
    }

    /**
     * 开启推送服务
     */
    public static void startupPushService() {
        // The service is enabled only when the config's push params allow it; otherwise nothing
        // happens.
        if (getPushConfig().getPushParams().isEnable()) {
            getBPushManager().enablePushService();
        }
    }

    public static void triggerUpdateUserInfo(boolean isLogin) {
        getBPushManager().updateUserInfo(isLogin);
    }

    public static void reportForeground() {
        getBPushManager().reportEventForeground();
    }

    public static void refreshPushStatus() {
        getBPushManager().reportEventRefreshStatus();
    }

    /**
     * 清除应用角标
     */
    public static void clearBadge() {
        // Uses the manager's stored context, so unlike init this requires a completed init.
        RedDotHelper.clearRedDot(getBPushManager().getContext());
    }
}

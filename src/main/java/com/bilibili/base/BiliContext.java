/*
 * Other code reads the shared state through static methods: the process name is worked out once
 * and cached, and foreground state is a count of started Activities kept by the single callback
 * registered with the platform. attachApplication must run before any Activity starts, because
 * until then sApplication is null, isMainProcess returns false, and no lifecycle events are
 * counted or forwarded.
 */
package com.bilibili.base;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bilibili.base.connectivity.ConnectivityMonitor;

import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用全局上下文：持有 Application、主线程 Handler、当前进程名与前后台状态。
 * attachApplication 只向平台注册一个 {@link ActivityLifecycleCallback}，再把生命周期事件分发给经由本类注册的回调。
 */
public final class BiliContext {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so callbacks can register or unregister during a dispatch; each loop walks a
     * snapshot and never throws ConcurrentModificationException.
     */
    private static final List<Application.ActivityLifecycleCallbacks> sCallbacks = new CopyOnWriteArrayList<>();
    private static final ActivityLifecycleCallback sLifecycleCallback = new ActivityLifecycleCallback();
    private static volatile Application sApplication;
    private static volatile String sProcessName;
    /**
     * Updated only from lifecycle callbacks, which the platform delivers on the main thread;
     * volatile lets other threads read the latest count.
     */
    private static volatile int sStartedActivities;

    private BiliContext() {
    }

    public static void attachApplication(Application application) {
        sApplication = application;
        application.registerActivityLifecycleCallbacks(sLifecycleCallback);
        // 网络状态查询依赖 Context，随应用一同启动
        ConnectivityMonitor.getInstance().startup(application);
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Null and already registered callbacks are ignored, so registering the same callback
        // twice does not double its events.
        if (callback != null && !sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
        }
    }

    public static void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Removing null, or a callback that is not registered, changes nothing.
        sCallbacks.remove(callback);
    }

    public static String currentProcessName() {
        String name = sProcessName;
        if (TextUtils.isEmpty(name)) {
            // From Android P onward the platform reports the name directly, and older versions
            // read it from /proc.
            name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : readCmdline();
            if (TextUtils.isEmpty(name) && sApplication != null) {
                name = sApplication.getPackageName();
            }
            // An empty result is stored as well but is recomputed on the next call, since only a
            // non-empty name skips the lookup.
            sProcessName = name;
        }
        return name;
    }

    public static boolean isMainProcess() {
        Application app = sApplication;
        // A secondary process named like com.app:push differs from the package com.app, so this
        // returns false there.
        return app != null && app.getPackageName().equals(currentProcessName());
    }

    public static boolean isForeground() {
        return sStartedActivities > 0;
    }

    private static String readCmdline() {
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            // /proc/self/cmdline holds NUL-separated arguments, the first being the process name;
            // the scan stops at the first NUL, and a name longer than 256 bytes is cut short.
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            while (end < len && buf[end] != 0) {
                end++;
            }
            // Reading an empty file returns -1, which leaves end at 0, so null is returned.
            return end > 0 ? new String(buf, 0, end, "UTF-8") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 唯一向平台注册的生命周期回调：统计已启动的 Activity 数，并分发给经 BiliContext 注册的回调。
     */
    public static final class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

        /**
         * Private, so sLifecycleCallback is the only instance.
         */
        private ActivityLifecycleCallback() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (Application.ActivityLifecycleCallbacks c : sCallbacks) {
                c.onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Counting before dispatch lets callbacks already see isForeground as true for the
            // first started Activity.
            sStartedActivities++;
            for (Application.ActivityLifecycleCallbacks c : sCallbacks) {
                c.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (Application.ActivityLifecycleCallbacks c : sCallbacks) {
                c.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (Application.ActivityLifecycleCallbacks c : sCallbacks) {
                c.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Clamped at 0, so a stop for an Activity started before attachApplication cannot make
            // the count negative; with two started and one stopped, the count is 1 and the app
            // stays in the foreground.
            sStartedActivities = Math.max(0, sStartedActivities - 1);
            for (Application.ActivityLifecycleCallbacks c : sCallbacks) {
                c.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (Application.ActivityLifecycleCallbacks c : sCallbacks) {
                c.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (Application.ActivityLifecycleCallbacks c : sCallbacks) {
                c.onActivityDestroyed(activity);
            }
        }
    }
}

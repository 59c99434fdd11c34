/*
 * Static hub for capture. init starts a background HandlerThread whose looper runs
 * MotionEventHelper's processing and every task's start and timers; it also reads the screen size
 * and keeps it in step with orientation. addCaptureEventTask registers one task per trigger id and
 * starts it on that thread. Incoming touch and sensor events go to all live tasks, which call back
 * into reportEvent to serialize batches with Gson and send them as a "screen_monitor" custom event
 * through Track. Sensors are registered when a task starts and unregistered once the last task is
 * removed. init must run before tasks are added.
 */
package com.calvalio.base.sm;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.base.reflection.Reflection;
import com.base.trackingdata.Track;
import com.base.trackingdata.constants.LogLevel;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MotionEvent、SensorEvent（部分sensor）事件采集
 */
public class GscDeviceEventManager {

    public static final String TAG = "GscDeviceEventManager";

    /**
     * Keyed by trigger id; ConcurrentHashMap lets the event thread iterate values while tasks are
     * added from other threads.
     */
    private static Map<String, CaptureEventTask> captureEventTasks = new ConcurrentHashMap<>();

    private static Gson mGson;

    private static HandlerThread mEventThread = new HandlerThread(TAG);

    static Handler mHandler = null;
    static ConfigProvider mProvider;
    static Application mApplication;
    /**
     * Blocks a second init, which would start the same HandlerThread twice and throw.
     */
    private static boolean inited = false;

    /**
     * Volatile because the configuration callback on the main thread swaps them while the event
     * thread reads them.
     */
    static volatile int screenWidth;
    static volatile int screenHeight;

    /**
     * Values are read when a task is created or started; without a provider the defaults are 10,
     * 10 and 1000.
     */
    public interface ConfigProvider {
        int getMaxMotionEventCount();
        int getMaxSensorEventCount();
        int getBacktraceTime();
    }

    public static void init(Application application) {
        if (inited) {
            return;
        }
        inited = true;
        mApplication = application;

        mGson = new GsonBuilder()
                .create();

        // The thread must be started before getLooper, which returns null for an unstarted thread.
        mEventThread.start();
        mHandler = new Handler(mEventThread.getLooper());

        // Sharing this looper puts touch conversion, task start and expiry timers on one thread,
        // so they run one after another.
        MotionEventHelper.init(mEventThread.getLooper());

        getScreenInfo(application);

        // Size is measured once here, and later rotations are followed by swapping the two values
        // rather than measuring again.
        mApplication.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Width and height are swapped only when the new orientation disagrees with them, e.g.
                // 1080 and 2340 become 2340 and 1080 on a turn to landscape; a locale, font scale or
                // dark mode change keeps them. Each field only ever holds one of the two sizes.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? screenWidth < screenHeight
                        : newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && screenWidth > screenHeight) {
                    int width = screenWidth;
                    screenWidth = screenHeight;
                    screenHeight = width;
                }
            }

            @Override
            public void onLowMemory() {

            }
        });
    }

    /**
     * Reads the full display size including system bars. For a listed set of device models, it
     * replaces that with the window configuration bounds read by reflection, and keeps the real
     * size if reflection fails.
     */
    private static void getScreenInfo(final Application application) {
        Point point = new Point();
        WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealSize(point);

        screenWidth = point.x;
        screenHeight = point.y;

        if ("samsung".equalsIgnoreCase(Build.BRAND)) {
            String model = Build.MODEL;
            if (!TextUtils.isEmpty(model) && (model.startsWith("SM-A10")
                    || model.startsWith("SM-A20")
                    || model.startsWith("SM-A30")
                    || model.startsWith("SM-A40")
                    || model.startsWith("SM-A50")
                    || model.startsWith("SM-A60")
                    || model.startsWith("SM-A70")
                    || model.startsWith("SM-A80")
                    || model.startsWith("SM-A90")
            )) {
                try {
                    Reflection.unseal(application);

                    Configuration configuration = application.getResources().getConfiguration();
                    Field windowConfigurationField = Configuration.class.getField("windowConfiguration");
                    windowConfigurationField.setAccessible(true);
                    Object windowConfiguration = windowConfigurationField.get(configuration);
                    Method getBoundsMethod = windowConfiguration.getClass().getMethod("getBounds");
                    getBoundsMethod.setAccessible(true);
                    Rect tmpRect = (Rect) getBoundsMethod.invoke(windowConfiguration);

                    screenWidth = tmpRect.width();
                    screenHeight = tmpRect.height();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes effect for tasks created afterwards.
     */
    public static void setConfigProvider(ConfigProvider provider) {
        mProvider = provider;
    }

    static Handler getHandler() {
        return mHandler;
    }

    static Map<String, CaptureEventTask> getCaptureEventTasks() {
        return captureEventTasks;
    }

    /**
     * The instanceof check keeps an already wrapped callback from being wrapped again; on any
     * failure the activity keeps its original callback.
     */
    public static void hookCallback(final Activity activity) {
        try {
            if (activity == null || activity.getWindow() == null
                    || activity.getWindow().getCallback() == null
                    || activity.getWindow().getCallback() instanceof com.calvalio.base.sm.TrackWindowCallback) {
                return;
            }
            activity.getWindow().setCallback(new com.calvalio.base.sm.TrackWindowCallback(activity,
                    activity.getWindow().getCallback()));
        } catch (Throwable ignore) {
        }
    }

    /**
     * 开启事件采集
     *
     * @param triggerId   触发事件Id
     * @param captureTime 采集时长
     */
    public static synchronized void addCaptureEventTask(final String triggerId, final int captureTime,
                                                        final Map<String, String> extra) {
        // Synchronized so the duplicate check and the put cannot interleave between callers. A
        // trigger id is refused while its task lives and can be used again once that task expires.
        if (!inited) {
            Log.d(TAG, "please call init method first!");
            return;
        }
        if (TextUtils.isEmpty(triggerId)) {
            Log.d(TAG, "triggerId is empty!");
            return;
        }
        if (captureEventTasks.containsKey(triggerId)) {
            Log.d(TAG, "task has already exist! " + triggerId);
            return;
        }
        final CaptureEventTask task = new CaptureEventTask(mHandler, getMaxMotionEventCount(), getMaxSensorEventCount());
        // The task is in the map, and receives events, before the posted onStart has run.
        captureEventTasks.put(triggerId, task);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    // 如果开启了一个采集传感器Task, 注册所有传感器
                    SensorHelper.registerSensorListener(mApplication);
                    task.onStart(triggerId, captureTime, extra);
                }
            }
        });
    }

    /**
     * Default limit when no provider is set.
     */
    static int getMaxMotionEventCount() {
        return mProvider != null ? mProvider.getMaxMotionEventCount() : 10;
    }

    static int getMaxSensorEventCount() {
        return mProvider != null ? mProvider.getMaxSensorEventCount() : 10;
    }

    /**
     * Default backtrace is 1000, matching the clock used for event timestamps.
     */
    static int getBacktraceTime() {
        return mProvider != null ? mProvider.getBacktraceTime() : 1000;
    }

    /**
     * Removes by trigger id, so a task with an empty id is never removed here. Sensors are
     * unregistered only when no task remains.
     */
    static void removeCaptureEventTask(CaptureEventTask task) {
        if (task == null || TextUtils.isEmpty(task.triggerId)) {
            return;
        }
        captureEventTasks.remove(task.triggerId);
        // 如果MotionEventTask全部消除，清理传感器与事件监听
        if (captureEventTasks.isEmpty()) {
            SensorHelper.unRegisterSensorListener(mApplication);
        }
    }

    /**
     * The same event object is added to every task's queue.
     */
    static void addAccSensorEvent(CtSensorEvent ctSensorEvent) {
        try {
            if (captureEventTasks.isEmpty()) {
                return;
            }
            if (ctSensorEvent == null) {
                return;
            }
            for (CaptureEventTask task : captureEventTasks.values()) {
                task.addSensorEvent(ctSensorEvent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each task applies its own window and limit checks to the shared batch.
     */
    static void addMotionEvent(CtMotionEvent[] ctMotionEvents) {

        try {
            if (captureEventTasks.isEmpty()) {
                return;
            }
            for (CaptureEventTask task : captureEventTasks.values()) {
                task.addMotionEvent(ctMotionEvents);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Results are written into the given map itself, which is the task's extra map, and that map
     * is passed to Track.
     */
    static void reportEvent(List<CtMotionEvent> motionEvents, List<CtSensorEvent> sensorEvents,
                            Map<String,String> extra) {
        try {
            if (extra == null) {
                extra = new HashMap<>();
            }
            // 上报数据
            if (motionEvents != null && !motionEvents.isEmpty()) {
                // Empty or null lists leave their key untouched.
                extra.put("screen_touch", mGson.toJson(motionEvents));
            }
            if (sensorEvents != null && !sensorEvents.isEmpty()) {
                extra.put("accelerometerSensor", mGson.toJson(sensorEvents));
            }

            // Battery state is read fresh for every batch.
            extra.put("battery_power", BatteryHelper.getBatteryInfo());

            Track.getInstance().reportCustomEvent(
                    true,
                    "screen_monitor",
                    "screen_monitor",
                    "screen_monitor",
                    LogLevel.normal.getLevel(),
                    extra
            );
        } catch (Exception ignore) {
        }
    }

}

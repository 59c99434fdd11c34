/*
 * Collects memory and thread figures for the current process. When DEBUG is on and total PSS
 * exceeds 300 MB, it shows a short toast. memUsage returns PSS, native heap and JVM total memory
 * in megabytes, indexed by the MemoryType constants. The Fragment and Activity overloads of
 * dumpMemInfo log which screen triggered the check and then run the threshold test.
 * activityLifecycleCallbacks keeps activitySet filled with activities that have been created but
 * not yet destroyed, and runningActivities joins that set into a string.
 */
package com.bilibili.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bilibili.droid.ProcessUtils;
import com.bilibili.droid.ToastHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/* 用于dump app内存使用和所有的线程数。
 如果总PSS大于300M, 会弹出toast。
*/
public class MemToastUtil {

    public static boolean DEBUG;
    public static boolean AUTO_CLEAN;

    /**
     * Keys are Activity.toString() values. The set is wrapped by Collections.synchronizedSet so
     * that individual add, remove and contains calls are synchronized.
     */
    public static final Set<String> activitySet = Collections.synchronizedSet(new HashSet<>());
    /**
     * These constants are indexes into the array that memUsage returns.
     */
    public static final int TOTAL_PSS = 0;
    public static final int NATIVE_HEAP_SIZE = 1;
    public static final int JVM_TOTAL_MEMORY = 2;

    public static String[] dumpThreadInfo() {
        Thread[] threadArray = ProcessUtils.getAllThreads();
        // Slot 0 holds the thread count as text. Slot 1 holds "Threads: count=N  :" followed by
        // each thread name and "; ".
        String[] threadInfo = new String[2];
        threadInfo[0] = "" + threadArray.length;

        StringBuilder sb = StringBuilderUtil.getThreadLocalStringBuilder();
        sb.append("Threads: count=").append(threadInfo[0])
                .append("  :");
        for (Thread thread : threadArray) {
            sb.append(thread.getName()).append("; ");
        }
        threadInfo[1] = sb.toString();
        return threadInfo;
    }

    public static void dumpMemInfo(Fragment fragment) {
        if (fragment != null) {
            StringBuilder sb = StringBuilderUtil.getThreadLocalStringBuilder();
            sb.append("Fragment: ").append(fragment.getClass().getSimpleName());
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                sb.append(" in Activity: ")
                        .append(activity.getClass().getSimpleName());
            } else {
                sb.append(" in no Activity??? ");
            }
            Log.e("mem", sb.toString());
            dumpMemInfo(fragment.getContext());
        }
    }

    public static void dumpMemInfo(Activity activity) {
        if (activity != null) {
            Log.d("mem", "Activity: " + activity.getClass().getSimpleName());
            dumpMemInfo(activity.getBaseContext());
        }
    }

    /**
     * Does nothing unless DEBUG is set. Exceptions are ignored so that this diagnostic cannot fail
     * its caller.
     */
    private static void dumpMemInfo(Context context) {
        if (DEBUG) {
            try {
                float pss = totalPss();
                String[] threads = dumpThreadInfo();
                // The threshold is in MB, the same unit memUsage uses for PSS.
                float toastMem = 300;
                if (pss > toastMem) {
                    ToastHelper.showToastShort(context, "totalMemory " + pss + "M, totalThreads：" + threads[0]);
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    public static float totalPss() {
        return totalPss(TOTAL_PSS);
    }

    public static float totalPss(@MemoryType int type) {
        return memUsage()[type];
    }

    public static float[] memUsage() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);

        // getTotalPss reports kilobytes, so shifting right by 10 gives whole MB. For example,
        // 314572 KB becomes 307 MB, which is over the 300 threshold. The native heap size and
        // totalMemory are in bytes, so they shift by 20.
        long pss = info.getTotalPss() >> 10;
        long native_size = android.os.Debug.getNativeHeapSize() >> 20;
        long total_size = Runtime.getRuntime().totalMemory() >> 20;

        return new float[]{pss, native_size, total_size};
    }

    public static String runningTasks(Context context) {
        // Lists up to 30 running tasks only while BiliContext reports the app in the foreground.
        // Otherwise it returns an empty string.
        if (BiliContext.isForeground()) {
            ActivityManager activityManager = (ActivityManager) context.
                    getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(30);
            StringBuilder sb = StringBuilderUtil.getThreadLocalStringBuilder();
            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                sb.append(taskInfo.toString()).append(";");
            }

            return sb.toString();
        }
        return "";
    }

    public static String runningActivities() {
        StringBuilder sb = StringBuilderUtil.getThreadLocalStringBuilder();
        for (String key : activitySet) {
            sb.append(key).append(";");
        }
        return sb.toString();
    }

    /**
     * activitySet only fills once this object is passed to
     * Application.registerActivityLifecycleCallbacks.
     */
    public static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks
            = new Application.ActivityLifecycleCallbacks() {
        public void onActivityStopped(Activity activity) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityDestroyed(Activity activity) {
            // Uses the same toString key as onActivityCreated, so the entry added at creation is
            // the one removed.
            String key = activity.toString();
            if (activitySet.contains(key)) {
                activitySet.remove(key);
            }
        }

        public void onActivityCreated(Activity activity,
                                      Bundle savedInstanceState) {
            activitySet.add(activity.toString());
        }
    };

    /**
     * Lint limits totalPss(int) arguments to 0, 1 or 2, the valid indexes into memUsage's array.
     */
    @IntDef({TOTAL_PSS, NATIVE_HEAP_SIZE, JVM_TOTAL_MEMORY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MemoryType {
    }
}

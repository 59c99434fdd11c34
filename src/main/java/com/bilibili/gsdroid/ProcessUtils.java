/*
 * Looks up the process name once and caches it. On Android P and later it comes from
 * Application.getProcessName; on older versions it is read from this pid's /proc cmdline file.
 */
package com.bilibili.gsdroid;

import android.app.Application;
import android.os.Build;
import android.os.Process;

import java.io.FileInputStream;

/**
 * This process's name, and whether it is the app's main process (a name without ":suffix").
 */
public class ProcessUtils {

    private static volatile String sProcName;

    public static String myProcName() {
        if (sProcName == null) {
            String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : readCmdline();
            // A failed lookup is cached as an empty string and is not retried. Concurrent first
            // calls may each do the lookup and write the same result.
            sProcName = name == null ? "" : name;
        }
        return sProcName;
    }

    public static boolean isMainProcess() {
        return !myProcName().contains(":");
    }

    private static String readCmdline() {
        try (FileInputStream in = new FileInputStream("/proc/" + Process.myPid() + "/cmdline")) {
            byte[] buf = new byte[256];
            int n = in.read(buf);
            // cmdline holds NUL-separated arguments, so stopping at the first NUL keeps only the
            // name; for example "app:push\0x" gives "app:push". An empty read returns -1, so len
            // stays 0.
            int len = 0;
            while (len < n && buf[len] != 0) len++;
            return new String(buf, 0, len).trim();
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Keeps per-day heartbeat totals and queued report records in files. Every change is written to
 * both the app's private files folder and the external files folder, and reads try the private
 * copy first with the external one as fallback. saveTotalTime and getTotalNum share the
 * four-number text layout through readTotals, while save appends records through SerializeUtils.
 * The read-modify-write methods are static synchronized on FileUtils, so within this process such
 * updates never interleave.
 */
package com.android.data.sdk.utils;

import android.content.Context;

import com.android.data.sdk.api.BaseContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * 时长与上报记录的文件存储. Each file is kept in app memory (filesDir/memDir/fileName) with a copy on the
 * sd card (externalFilesDir/sdDir/fileName), read when the memory file is missing.
 * A time file holds "total,success,count,yyyyMMdd"; a data file a serialized LinkedList of records.
 */
public class FileUtils {

    /**
     * A new SimpleDateFormat per call avoids sharing one across threads, which that class does not
     * support; the default time zone applies.
     */
    public static String getCurDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Adds one heartbeat's seconds to today's totals (a new day starts from 0) and keeps the totals in
     * BaseContext in step.
     */
    public static synchronized void saveTotalTime(Context context, String sdDir, String memDir, String fileName,
                                                  long addTotalSec, long addSuccessSec) {
        long today = Long.parseLong(getCurDate(BaseContext.getInstance().getSystemTime(), "yyyyMMdd"));
        long[] totals = readTotals(context, sdDir, memDir, fileName);
        // A stored date other than today, including 0 from a missing or unreadable file, restarts
        // the day: "120,100,2,d" with d not today, plus 60 and 55 seconds, becomes
        // "60,55,1,today".
        if (totals[3] != today) {
            totals = new long[]{0, 0, 0, today};
        }
        totals[0] += addTotalSec;
        totals[1] += addSuccessSec;
        totals[2] += 1;
        // write logs and swallows I/O failures, so this method never reports a failed save.
        write(context, sdDir, memDir, fileName,
                (totals[0] + "," + totals[1] + "," + totals[2] + "," + totals[3]).getBytes(StandardCharsets.UTF_8));
        BaseContext baseContext = BaseContext.getInstance();
        // the getters drop the totals of an earlier day
        baseContext.getTotal_time();
        baseContext.getTotal_success_time();
        baseContext.getTotal_count();
        baseContext.setTotal_time(addTotalSec);
        baseContext.setTotal_success_time(addSuccessSec);
        baseContext.setTotal_count(1);
        baseContext.setSystem_time(today);
    }

    /**
     * @param field 1 total time, 2 success time, 3 count, 4 date as yyyyMMdd
     */
    public static synchronized long getTotalNum(Context context, String sdDir, String memDir, String fileName, int field) {
        // field must be 1 to 4, and anything else throws ArrayIndexOutOfBoundsException; a missing
        // file reads as 0 for every field.
        return readTotals(context, sdDir, memDir, fileName)[field - 1];
    }

    /**
     * Appends a record to the file's list.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void save(Context context, String sdDir, String memDir, String fileName,
                                         Map<String, String> record) throws Exception {
        Object old = SerializeUtils.deSerialization(read(context, sdDir, memDir, fileName));
        // A missing, empty or unreadable file, or one holding something other than a LinkedList,
        // starts a new list, and the write below replaces that content.
        LinkedList<Map<String, String>> list = old instanceof LinkedList ? (LinkedList<Map<String, String>>) old : new LinkedList<>();
        // The copy stores a HashMap whatever map type the caller passed, and later changes to the
        // caller's map do not reach the file.
        list.add(new HashMap<>(record));
        // If serialization throws, neither copy is rewritten and the exception reaches the caller.
        write(context, sdDir, memDir, fileName, SerializeUtils.serialization(list));
    }

    /**
     * Paths of the data files kept in memDir, oldest date first.
     */
    public static ArrayList<String> getFiles2OldCurData(Context context, String memDir) {
        ArrayList<String> paths = new ArrayList<>();
        // Only the private folder is listed; listFiles gives null for a missing folder, which
        // yields an empty list.
        File[] files = new File(context.getFilesDir(), memDir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) paths.add(f.getAbsolutePath());
            }
        }
        // Sorting compares full path strings, so within the one folder the order is by file name.
        java.util.Collections.sort(paths);
        return paths;
    }

    public static synchronized byte[] readFileData2Memory(Context context, String fileName, String memDir) {
        return readFile(new File(new File(context.getFilesDir(), memDir), fileName));
    }

    /**
     * Deletes the file and its sd copy; with deleteDir also their folders.
     */
    public static synchronized boolean deleteFile(Context context, String sdDir, String memDir, String fileName, boolean deleteDir) {
        boolean deleted = false;
        for (File f : new File[]{new File(new File(context.getFilesDir(), memDir), fileName), sdFile(context, sdDir, fileName)}) {
            if (f != null && f.exists()) {
                deleted |= f.delete();
                // Deleting a folder only succeeds when it is empty, so folders still holding other
                // files remain.
                if (deleteDir) f.getParentFile().delete();
            }
        }
        return deleted;
    }

    private static long[] readTotals(Context context, String sdDir, String memDir, String fileName) {
        long[] totals = new long[4];
        byte[] data = read(context, sdDir, memDir, fileName);
        if (data != null) {
            try {
                String[] parts = new String(data, StandardCharsets.UTF_8).trim().split(",");
                // Missing parts stay 0: "30,20" gives {30, 20, 0, 0}.
                for (int i = 0; i < totals.length && i < parts.length; i++) {
                    totals[i] = Long.parseLong(parts[i]);
                }
            } catch (NumberFormatException e) {
                LogUtils.printExceptionStackTrace(e);
                Arrays.fill(totals, 0);
            }
        }
        return totals;
    }

    private static File sdFile(Context context, String sdDir, String fileName) {
        File ext = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and callers then
        // skip the external copy.
        return ext == null ? null : new File(new File(ext, sdDir), fileName);
    }

    private static byte[] read(Context context, String sdDir, String memDir, String fileName) {
        byte[] data = readFileData2Memory(context, fileName, memDir);
        if (data == null) {
            File sd = sdFile(context, sdDir, fileName);
            data = sd == null ? null : readFile(sd);
        }
        return data;
    }

    private static byte[] readFile(File file) {
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }

    private static void write(Context context, String sdDir, String memDir, String fileName, byte[] data) {
        // Each copy is written on its own: a failure on one is logged and the other still goes
        // ahead, so the two can differ afterwards.
        for (File f : new File[]{new File(new File(context.getFilesDir(), memDir), fileName), sdFile(context, sdDir, fileName)}) {
            if (f == null) continue;
            try {
                f.getParentFile().mkdirs();
                // FileOutputStream truncates, so each write replaces the whole file;
                // try-with-resources closes it even on failure.
                try (FileOutputStream out = new FileOutputStream(f)) {
                    out.write(data);
                }
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
    }
}

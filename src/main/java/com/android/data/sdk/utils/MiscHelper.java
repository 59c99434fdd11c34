/*
 * Small system helpers: reading Android system properties through reflection, inspecting the
 * current process's command line, and checking for a ROM-specific property. They also take the max
 * or min of mixed arguments and read the first line of a file. getprop and fileGetLine return an
 * empty string instead of null or an exception, which lets callers test the length directly.
 */
package com.android.data.sdk.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class MiscHelper {

	public static String getprop(String key) {
		try {
			// SystemProperties is outside the public SDK, so it is reached through reflection; a
			// null value or any failure yields an empty string, and other values are trimmed.
			Class<?> clz = Class.forName("android.os.SystemProperties");
			Method mtd = clz.getMethod("get", String.class);
			String val = (String) mtd.invoke(null, key);
			if (val == null)
				return "";

			return val.trim();
		} catch (Exception x) {
			return "";
		}
	}

	public static boolean isMeService() {
		int pid = android.os.Process.myPid();

		// Reads /proc/<pid>/cmdline byte by byte; Android names secondary processes
		// package:suffix, so a colon marks a process other than the main one.
		StringBuilder cmdline = new StringBuilder();
		InputStream is = null;
		try {
			is = new FileInputStream("/proc/" + pid + "/cmdline");
			int ch;
			while ((ch = is.read()) >= 0)
				cmdline.append((char) ch);
		} catch (Throwable t) {
            LogUtils.printThrowable(t);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Throwable x) {
                LogUtils.printThrowable(x);
			}
		}

		return cmdline.indexOf(":", 0) != -1;
	}

	public static boolean isCyanogenMod() {
		// True when the property has any non-empty value.
		String test = MiscHelper.getprop("ro.cm.version");
		return test.length() > 0;
	}

	public static boolean isMIUI() {
		String test = MiscHelper.getprop("");
		return test.length() > 0;
	}

	/**
	 * Skips every argument that is not an Integer, so max(3, "x", 7) returns 7; with no Integer at
	 * all it returns Integer.MIN_VALUE, and min likewise falls back to Integer.MAX_VALUE.
	 */
	public static int max(Object... args) {
		int tmp = Integer.MIN_VALUE;
		for (Object arg : args) {
			if (!(arg instanceof Integer))
				continue;
			Integer x = (Integer) arg;
			if (x > tmp)
				tmp = x;
		}

		return tmp;
	}

	public static int min(Object... args) {
		int tmp = Integer.MAX_VALUE;
		for (Object arg : args) {
			if (!(arg instanceof Integer))
				continue;
			Integer x = (Integer) arg;
			if (x < tmp)
				tmp = x;
		}

		return tmp;
	}

    /**
     * Returns the first line trimmed, or an empty string for an empty or missing file or a read
     * error; both streams are closed in finally.
     */
    public static String fileGetLine(File f) {
        InputStream is = null;
        BufferedReader br = null;
        try {
            is = new FileInputStream(f.getAbsolutePath());
            br = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
            String result = br.readLine();
            if (result != null) {
                result = result.trim();
                return result;
            }
        } catch (FileNotFoundException e) {
            LogUtils.printExceptionStackTrace(e);
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                LogUtils.printExceptionStackTrace(e);
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
        return "";
    }
}

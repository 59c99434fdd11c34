/*
 * Thin logging wrapper over android.util.Log. The plain methods pass the message through
 * String.valueOf, so a null message is logged as "null". The fmt methods build the message with
 * format before logging. The Function0 overloads invoke the supplier on every call, because no
 * level check is made before the text is built.
 */
package tv.danmaku.android.log;

import android.util.Log;

import java.util.Locale;

import kotlin.jvm.functions.Function0;

/**
 * 日志门面：输出到 logcat，fmt 系列按 String.format 格式化。
 */
public final class BLog {

    private BLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void vfmt(String tag, String fmt, Object... args) {
        Log.v(tag, format(fmt, args));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void ifmt(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, Function0<?> msg) {
        Log.d(tag, String.valueOf(msg.invoke()));
    }

    public static void dfmt(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Function0<?> msg) {
        Log.w(tag, String.valueOf(msg.invoke()));
    }

    public static void wfmt(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void efmt(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    /**
     * Locale.US keeps number formatting the same on any device locale. If the pattern and the
     * arguments don't match, for example "%d" with a String, the format exception is swallowed and
     * the raw pattern is logged instead.
     */
    private static String format(String fmt, Object... args) {
        try {
            return String.format(Locale.US, fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }
}

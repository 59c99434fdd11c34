/*
 * Static front that forwards each level to the host delegate installed by
 * BPushConfig.Builder.build; both fields are volatile so a build on one thread is seen by loggers
 * on others.
 */
package com.bilibili.lib.push;

/**
 * Push library log. Silent until the config installs a delegate; verbose and debug only when
 * debuggable.
 */
public class BPushLog {

    public interface Delegate {
        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);
    }

    static volatile Delegate sDelegate;
    static volatile boolean sDebuggable;

    public static void v(String tag, String msg) {
        // Verbose and debug need both the delegate and the flag; info, warn and error need only
        // the delegate.
        if (sDelegate != null && sDebuggable) sDelegate.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sDelegate != null && sDebuggable) sDelegate.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sDelegate != null) sDelegate.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sDelegate != null) sDelegate.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sDelegate != null) sDelegate.e(tag, msg);
    }
}

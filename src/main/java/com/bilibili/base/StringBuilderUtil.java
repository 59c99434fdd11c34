/*
 * Gives each thread a single reusable StringBuilder that is emptied on every fetch.
 */
package com.bilibili.base;

/**
 * 每个线程复用一个 StringBuilder。
 */
public final class StringBuilderUtil {

    private static final ThreadLocal<StringBuilder> sBuilder = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder(256);
        }
    };

    private StringBuilderUtil() {
    }

    /**
     * 返回当前线程的 StringBuilder，长度已清零。
     */
    public static StringBuilder getThreadLocalStringBuilder() {
        StringBuilder sb = sBuilder.get();
        // A thread always gets the same instance back, so it must finish with the builder before
        // fetching again or the earlier contents are lost.
        sb.setLength(0);
        return sb;
    }
}

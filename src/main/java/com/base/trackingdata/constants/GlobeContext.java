/*
 * Keeps one process-wide Context for code that is not handed one; getGlobeContext returns null
 * until a non-null value is set, and null arguments never clear it.
 */
package com.base.trackingdata.constants;

import android.content.Context;

/**
 * 全局的 Application 上下文
 */
public class GlobeContext {

    private static Context globeContext;

    public static void setGlobeContext(Context context) {
        if (context != null) {
            globeContext = context;
        }
    }

    public static Context getGlobeContext() {
        return globeContext;
    }
}

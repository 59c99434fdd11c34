package com.gs.general.base.utils;

import android.content.Context;

/**
 * Looks up resource ids by name in the context's package; 0 when the name or the context is
 * missing.
 */
public class ResourceUtil {

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context != null ? context.getResources().getIdentifier(name, type, context.getPackageName()) : 0;
    }
}

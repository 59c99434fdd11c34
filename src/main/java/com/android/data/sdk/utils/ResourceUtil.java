/*
 * Resolves resource IDs by name at runtime through Resources.getIdentifier. Each lookup searches
 * only the calling context's own package and one fixed resource type per method. Every method
 * returns 0 for a null context. getIdentifier also returns 0 when no resource of that name and
 * type exists, so callers cannot tell the two cases apart and must treat 0 as not found.
 */
package com.android.data.sdk.utils;

import android.content.Context;

public class ResourceUtil {

    /**
     * Zero is never a valid Android resource ID, so it doubles as the not-found result.
     */
    private static final int DEFAULT_RES_VALUE = 0;

    /**
     * For example, getLayoutId(ctx, "main") looks up the layout named "main" in the package of ctx
     * and returns its ID, or 0 if there is none.
     */
    public static int getLayoutId(Context context, String resName) {
        if (context != null)
            return context.getResources().getIdentifier(resName, "layout",
                    context.getPackageName());
        return DEFAULT_RES_VALUE;
    }

    public static int getStringId(Context context, String resName) {
        if (context != null)
            return context.getResources().getIdentifier(resName, "string",
                    context.getPackageName());
        return DEFAULT_RES_VALUE;
    }

    public static int getDrawableId(Context context, String resName) {
        if (context != null)
            return context.getResources().getIdentifier(resName, "drawable",
                    context.getPackageName());
        return DEFAULT_RES_VALUE;
    }

    public static int getStyleId(Context context, String resName) {
        if (context != null)
            return context.getResources().getIdentifier(resName, "style",
                    context.getPackageName());
        return DEFAULT_RES_VALUE;
    }

    /**
     * Unlike the other lookups, this one returns the int boxed as an Object, so callers must cast
     * or unbox the result.
     */
    public static Object getStyleableId(Context context, String resName) {
        if (context != null)
            return context.getResources().getIdentifier(resName, "styleable",
                    context.getPackageName());
        return DEFAULT_RES_VALUE;
    }

    public static int getAnimId(Context context, String resName) {
        if (context != null)
            return context.getResources().getIdentifier(resName, "anim",
                    context.getPackageName());
        return DEFAULT_RES_VALUE;
    }

    public static int getId(Context context, String resName) {
        if (context != null)
            return context.getResources().getIdentifier(resName, "id",
                    context.getPackageName());
        return DEFAULT_RES_VALUE;
    }

    public static int getColorId(Context context, String resName) {
        if (context != null)
            return context.getResources().getIdentifier(resName, "color",
                    context.getPackageName());
        return DEFAULT_RES_VALUE;
    }

    public static int getDimenId(Context context, String resName) {
        if (context != null)
            return context.getResources().getIdentifier(resName, "dimen",
                    context.getPackageName());
        return DEFAULT_RES_VALUE;
    }

    public static int getAttrId(Context context, String resName) {
        if (context != null)
            return context.getResources().getIdentifier(resName, "attr",
                    context.getPackageName());
        return DEFAULT_RES_VALUE;
    }
}

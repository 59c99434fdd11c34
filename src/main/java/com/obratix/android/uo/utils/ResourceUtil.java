/*
 * Looks up resource ids by name at run time within the context's own package, so code can reach
 * layouts, strings, drawables and similar resources without a compile-time R reference. Each typed
 * getter returns 0 when the context is null, which is also what getIdentifier returns for an
 * unknown name, so callers treat 0 as not found. Declare-styleable int arrays are not something
 * getIdentifier can return, so they are read by reflection from the package's generated
 * R$styleable class.
 */
package com.obratix.android.uo.utils;

import android.content.Context;

public class ResourceUtil {

    /**
     * 0 is never a valid Android resource id, so it also serves as the not-found result.
     */
    private static final int DEFAULT_RES_VALUE = 0;

    public static int getLayoutId(Context context, String name) {
        return (context != null) ? context.getResources().getIdentifier(name,
                "layout", context.getPackageName()) : DEFAULT_RES_VALUE;
    }

    public static int getStringId(Context context, String name) {
        return (context != null) ? context.getResources().getIdentifier(name,
                "string", context.getPackageName()) : DEFAULT_RES_VALUE;
    }

    public static int getDrawableId(Context context, String name) {
        return (context != null) ? context.getResources().getIdentifier(name,
                "drawable", context.getPackageName()) : DEFAULT_RES_VALUE;
    }

    public static int getStyleId(Context context, String name) {
        return (context != null) ? context.getResources().getIdentifier(name,
                "style", context.getPackageName()) : DEFAULT_RES_VALUE;
    }

    /**
     * Unlike the other getters, this returns the id boxed as an Integer inside an Object.
     */
    public static Object getStyleableId(Context context, String name) {
        return (context != null) ? context.getResources().getIdentifier(name,
                "styleable", context.getPackageName()) : DEFAULT_RES_VALUE;
    }

    public static int getAnimId(Context context, String name) {
        return (context != null) ? context.getResources().getIdentifier(name,
                "anim", context.getPackageName()) : DEFAULT_RES_VALUE;
    }

    public static int getId(Context context, String name) {
        return (context != null) ? context.getResources().getIdentifier(name,
                "id", context.getPackageName()) : DEFAULT_RES_VALUE;
    }

    public static int getColorId(Context context, String name) {
        return (context != null) ? context.getResources().getIdentifier(name,
                "color", context.getPackageName()) : DEFAULT_RES_VALUE;
    }

    public static int getDimenId(Context context, String name) {
        return (context != null) ? context.getResources().getIdentifier(name,
                "dimen", context.getPackageName()) : DEFAULT_RES_VALUE;
    }

    public static int getAttrId(Context context, String name) {
        return (context != null) ? context.getResources().getIdentifier(name,
                "attr", context.getPackageName()) : DEFAULT_RES_VALUE;
    }

    /**
     * Loads and initialises the package's R$styleable class with the context's class loader, then
     * reads the named static int[] field. For example, the name "MyView" reads R.styleable.MyView.
     */
    public static int[] getResourceDeclareStyleableIntArray(final Context context, String name) {
        try {
            Class<?> RStyleableClz = Class.forName(context.getPackageName() + ".R$styleable", true, context.getClassLoader());
            return (int[]) RStyleableClz.getField(name).get(null);
        } catch (Throwable ignore) {
            return null;
        }
    }
}

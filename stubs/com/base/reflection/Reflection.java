/*
 * Stand-in: a relocated copy of a small public library that lifts Android's hidden-API limits so that
 * non-public members can be read by reflection. On the JVM (and under Robolectric) there are no such
 * limits, so unsealing has nothing to do and reports success (0).
 */
package com.base.reflection;

import android.content.Context;

public class Reflection {

    public static int unseal(Context context) {
        return 0;
    }
}

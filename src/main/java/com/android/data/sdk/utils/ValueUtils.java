/*
 * Turns a null string into the empty string and leaves any other value unchanged.
 */
package com.android.data.sdk.utils;

public class ValueUtils {
    public static String translateNullValue(String value) {
        return value == null ? "" : value;
    }
}

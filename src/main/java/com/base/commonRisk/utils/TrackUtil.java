/*
 * Reports an event to the Track singleton with product id exid.item.op (exid a, item b, op c gives
 * a.b.c), using an empty map for a null extend and swallowing any Throwable.
 */
package com.base.commonRisk.utils;

import com.base.trackingdata.Track;

import java.util.HashMap;
import java.util.Map;

public class TrackUtil {
    public static void trackData(String exid, String item, String op, Map<String, String> extend) {
        try {
            if (extend == null) {
                extend = new HashMap<>();
            }
            String productId = exid + "." + item + "." + op;
            Track.getInstance().reportProductEvent(exid, productId, extend);
        } catch (Throwable t) {
        }
    }
}

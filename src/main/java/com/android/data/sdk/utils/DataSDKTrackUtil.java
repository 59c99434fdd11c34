/*
 * Builds string-keyed event extensions and forwards them to the Track reporter as custom events,
 * converting every value to a string on the way. geneTrackExtensions produces the map that doTrack
 * expects.
 */
package com.android.data.sdk.utils;

import com.base.trackingdata.Track;

import java.util.HashMap;
import java.util.Map;

public class DataSDKTrackUtil {

    /**
     * 产生map
     * @param paramPair  传入的值应该是 key，value...... 的形式 而且数量应该是偶数
     * @return 由键值对组成的map，数量为奇数或出错时为空map
     */
    public static HashMap<String, Object> geneTrackExtensions(String... paramPair) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            int arrayLen = paramPair.length;
            // An odd count leaves the last key without a value, so nothing is kept: ("a","1","b")
            // gives an empty map, while ("a","1","b","2") gives {a=1, b=2}; a repeated key keeps
            // its later value.
            if (arrayLen % 2 != 0) {
                return map;
            }

            for (int i = 0; i < paramPair.length / 2; i++) {
                map.put(paramPair[i * 2], paramPair[i * 2 + 1]);
            }
        }catch (Exception e) {
            // A null argument array throws on length and ends here with an empty map.
            return new HashMap<>();
        }
        return map;
    }

    public static void doTrack(String page_name, String event_id, String model_name, Map<String, Object> extensions) {
        try {
            Map<String, String> params  = new HashMap<>();
            if (extensions != null) {
                for(Map.Entry<String, Object> entry: extensions.entrySet()) {
                    // String.valueOf turns a null value into the text null rather than dropping
                    // the entry.
                    params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            Track.getInstance().reportCustomEvent(true, page_name, event_id, model_name, "3", params);
        } catch (Exception e) {
            // Reporting failures are printed and swallowed, so tracking never throws to the
            // caller.
            e.printStackTrace();
        }
    }
}

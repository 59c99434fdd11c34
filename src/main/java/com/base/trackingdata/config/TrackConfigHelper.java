/*
 * Converts TrackConfig to and from a JSON string kept in RemoteSDKConfig and fills gaps with
 * TrackConstants defaults. Every read path ends in getRemoteTrackConfig, so callers always get a
 * fresh object in which empty values have been replaced.
 */
package com.base.trackingdata.config;

import android.text.TextUtils;

import com.base.trackingdata.constants.TrackConstants;
import com.base.trackingdata.storage.presistent.RemoteSDKConfig;

import org.json.JSONObject;

/**
 * 配置的解析、合并与持久化；缺少的值取 TrackConstants 中的默认值
 */
public class TrackConfigHelper {

    /**
     * JSON key names in positional order; index i here must match index i in get, set and the
     * defaults array.
     */
    private static final String[] KEYS = {"batch_count", "cache_threshold", "interval", "local_factor",
            "log_enable", "log_stale", "local_max_count", "wifi_only", "log_level", "maxinterval"};

    /**
     * 解析存储的 JSON；为空或无法解析时返回默认配置
     */
    public static TrackConfig toJsonConfig(String json) {
        TrackConfig config = new TrackConfig();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                String[] values = new String[KEYS.length];
                for (int i = 0; i < KEYS.length; i++) {
                    // The null fallback leaves absent keys null, so the default fill-in afterwards
                    // replaces them.
                    values[i] = object.optString(KEYS[i], null);
                }
                set(config, values);
            } catch (Exception e) {
            }
        }
        // If parsing throws, config is still empty, so the result is all defaults.
        return getRemoteTrackConfig(config);
    }

    public static TrackConfig getLocalConfig(RemoteSDKConfig remoteSDKConfig) {
        // A null store behaves like an empty one and yields defaults.
        return toJsonConfig(remoteSDKConfig == null ? null : remoteSDKConfig.get());
    }

    /**
     * 远程配置中为空的值用默认值补齐
     */
    public static TrackConfig getRemoteTrackConfig(TrackConfig trackConfig) {
        String[] defaults = {TrackConstants.BACHCOUNT, TrackConstants.CACHTHRESHOLD, TrackConstants.INTERVAL,
                TrackConstants.LOCALFACTOR, TrackConstants.LOGENABLE, TrackConstants.LOGSTALE, TrackConstants.LOGCOUNT,
                TrackConstants.WIFIONLY, TrackConstants.LOGLEVEL, TrackConstants.MAXNTERVAL};
        String[] values = get(trackConfig);
        for (int i = 0; i < values.length; i++) {
            // isEmpty treats null and "" alike, so a stored batch_count of "" also becomes
            // TrackConstants.BACHCOUNT.
            if (TextUtils.isEmpty(values[i])) {
                values[i] = defaults[i];
            }
        }
        // Builds a new object and leaves the argument untouched.
        TrackConfig result = new TrackConfig();
        set(result, values);
        return result;
    }

    public static void updateLocalConfig(TrackConfig trackConfig, RemoteSDKConfig remoteSDKConfig) {
        // Null input skips the write with no signal to the caller.
        if (trackConfig == null || remoteSDKConfig == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            String[] values = get(trackConfig);
            for (int i = 0; i < KEYS.length; i++) {
                // JSONObject.put with a null value removes the key, so unset fields are omitted
                // and later read back as defaults.
                object.put(KEYS[i], values[i]);
            }
            // Exceptions are swallowed, so the caller gets no signal that the write failed.
            remoteSDKConfig.set(object.toString());
        } catch (Exception e) {
        }
    }

    /**
     * The position of each getter here defines what each index means everywhere else in this
     * class.
     */
    private static String[] get(TrackConfig config) {
        return new String[]{config.getBatch_count(), config.getCache_threshold(), config.getInterval(), config.getLocal_factor(),
                config.getLog_enable(), config.getLog_stale(), config.getLocal_max_count(), config.getWifi_only(), config.getLog_level(),
                config.getMaxinterval()};
    }

    private static void set(TrackConfig config, String[] values) {
        config.setBatch_count(values[0]);
        config.setCache_threshold(values[1]);
        config.setInterval(values[2]);
        config.setLocal_factor(values[3]);
        config.setLog_enable(values[4]);
        config.setLog_stale(values[5]);
        config.setLocal_max_count(values[6]);
        config.setWifi_only(values[7]);
        config.setLog_level(values[8]);
        config.setMaxinterval(values[9]);
    }
}

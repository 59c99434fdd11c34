/*
 * Sets up the crash reporting library from a CrashConfig and offers static helpers that attach
 * extra fields, per-context user data and a user id to later reports. At crash time
 * SimpleCrashCallback merges fields from the dynamic provider into the report map and also sends
 * that map as an event through Neurons.
 */
package com.calvalio.lib.crash;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.lib.crashreport.Config;
import com.bilibili.lib.crashreport.CrashCallback;
import com.bilibili.lib.crashreport.CrashReporter;
import com.bilibili.lib.neuron.api.Neurons;
import com.calvalio.lib.base.config.CrashConfig;
import com.calvalio.lib.base.config.InternalConfig;

import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * @description: crash report 包装
 */
public class CrashReporterWrapper {

    public static void init(Context context, CrashConfig configInfo) {
        // Passes the config fields straight through, with the version code turned into a string,
        // and installs SimpleCrashCallback so crash-time fields come from the provider.
        CrashReporter.INSTANCE.init(context, new Config(
                configInfo.appId,
                String.valueOf(configInfo.appVersionCode),
                configInfo.channel,
                configInfo.buvid,
                configInfo.isEnableANRCrashMonitor,
                configInfo.isEnableNativeCrashMonitor,
                configInfo.isUploadProcess,
                configInfo.reportDelay,
                configInfo.isDebuggable,
                new SimpleCrashCallback(configInfo.dynamicConfigInfoProvider),
                null));
        // The buvid is also stored as user data for this context under the key buvid.
        CrashReporter.INSTANCE.putUserData(context, "buvid", configInfo.buvid);
    }

    /**
     * 在 crash 上报的额外信息,需要在崩溃处理前设置,如果要实时去，用 {@link CrashConfig#dynamicConfigInfoProvider} 方式
     */
    public static void addExtra(String key, String value) {
        CrashReporter.INSTANCE.addExtra(key, value);
    }

    /**
     * 设置 {@code context} 对应的特定附加信息
     * {@code key} 覆盖
     */
    public static void putUserData(Context context, String key, String data) {
        CrashReporter.INSTANCE.putUserData(context, key, data);
    }

    public static void setUserId(Context context, String userId) {
        CrashReporter.INSTANCE.setUserId(context, userId);
    }

    /**
     * @description: crash上报回调，补充动态附加信息并上报事件
     */
    static class SimpleCrashCallback implements CrashCallback {

        private final InternalConfig.IDynamicConfigInfoProvider dynamicConfigInfoProvider;

        SimpleCrashCallback(InternalConfig.IDynamicConfigInfoProvider dynamicConfigInfoProvider) {
            this.dynamicConfigInfoProvider = dynamicConfigInfoProvider;
        }


        @SuppressWarnings("ConstantConditions")
        @Override
        public Map<String, String> onCrash(Map<String, String> map) {
            // Queried at crash time rather than at init, so the values reflect the moment of the
            // crash; a null map adds nothing.
            Map<String, String> extra = dynamicConfigInfoProvider.getExtraInfoForCrashReport();
            if (extra != null) {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    // Entries with null or empty values are skipped, so they cannot overwrite
                    // fields the reporter already filled.
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        map.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // A crash_type of "3" is sent with trackT as event infra.app.error, immediately and
            // with the fixed argument 1; every other type goes through trackCrash. Both pass a
            // callback that always returns true.
            if ("3".equals(map.get("crash_type"))) {
                Neurons.trackT(true, "infra.app.error", map, 1, new Function0<Boolean>() {
                    @Override
                    public Boolean invoke() {
                        return true;
                    }
                });
            } else {
                Neurons.trackCrash(map, new Function0<Boolean>() {
                    @Override
                    public Boolean invoke() {
                        return true;
                    }
                });
            }
            // Returns the same map, now enriched, to the reporter.
            return map;
        }
    }


}

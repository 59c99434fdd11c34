/*
 * Adapts the Neurons event library to this app: init hands it a SimpleDelegate that answers its
 * runtime questions from a NeuronsConfig. Those questions cover app id, device and user ids,
 * versions, network, SIM operator, HTTP client and logging. The static track methods forward to
 * Neurons and wrap the app's IFunction0 gate in a Kotlin Function0, where a null gate counts as
 * true. Values from the config's provider are read on each call, while version, app id and client
 * come from fields set before init.
 */
package com.calvalio.lib.neurons;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bilibili.base.connectivity.ConnectivityMonitor;
import com.bilibili.lib.neuron.api.Neurons;
import com.bilibili.lib.neuron.util.Logger;
import com.bilibili.lib.neuron.util.NeuronRuntimeHelper;
import com.calvalio.lib.base.config.NeuronsConfig;
import com.calvalio.lib.base.sampler.IFunction0;

import java.util.Map;

import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;

import tv.danmaku.android.log.BLog;

/**
 * @description: 事件上报包装
 */
public class NeuronsWrapper {

    public static void init(Context context, NeuronsConfig config) {
        // The delegate keeps the context and config and reads them inside its getters.
        Neurons.initialize(context, new SimpleDelegate(context, config));
    }


    public static void trackSetup(Map<String, String> map) {
        // Always passes a gate that returns true, so callers cannot supply one here.
        Neurons.trackSetup(map, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return true;
            }
        });
    }

    /**
     * 使用采样得track方法
     */
    public static void track(boolean immediate, String eventId, Map<String, String> map, final IFunction0<Boolean> iFunction0) {
        Neurons.INSTANCE.track(immediate, eventId, map, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                // Evaluated when Neurons invokes it, not when track is called; without a gate the
                // event is treated as allowed.
                return iFunction0 != null ? iFunction0.invoke() : Boolean.TRUE;
            }
        });
    }


    public static void trackNet(Map<String, String> map, final IFunction0<Boolean> iFunction0) {
        Neurons.trackNet(map, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return iFunction0 != null ? iFunction0.invoke() : Boolean.TRUE;
            }
        });
    }

    /**
     * 自定义上报
     */
    public static void trackCustom(boolean immediate, String eventId, Map<String, String> map,
                                   final IFunction0<Boolean> iFunction0) {
        // Same as trackT below, but the caller chooses immediate; the fixed value 1 is passed
        // through unchanged.
        Neurons.trackT(immediate, eventId, map, 1, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return iFunction0 != null ? iFunction0.invoke() : Boolean.TRUE;
            }
        });
    }

    /**
     * 上报
     *
     * @param immediate 立即
     */
    public static void report(boolean immediate, int eventType, String eventId, Map<String, String> params, String sourceType, boolean networkAccessibility) {
        // Forwards straight to Neurons.report, adding the fixed value 1 before
        // networkAccessibility.
        Neurons.report(immediate, eventType, eventId, params, sourceType, 1, networkAccessibility);
    }


    public static void trackT(String eventId, Map<String, String> map, final IFunction0<Boolean> iFunction0) {
        // Always sends with immediate set to true.
        Neurons.trackT(true, eventId, map, 1, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return iFunction0 != null ? iFunction0.invoke() : Boolean.TRUE;
            }
        });
    }

    /**
     * Most answers come from NeuronsConfig fields. getBuvid, getChannel and getMid ask the
     * config's provider on each call, so changes there show up without initialising again.
     */
    static class SimpleDelegate implements NeuronRuntimeHelper.Delegate {

        private final Context context;
        private final NeuronsConfig config;
        private final NeuronsConfig.NeuronsConfigProvider configInfoProvider;

        SimpleDelegate(Context context, NeuronsConfig config) {
            this.context = context;
            this.config = config;
            this.configInfoProvider = config.configInfoProvider;
        }

        @Override
        public int getPid() {
            // This is the Neurons app id from the config, not the operating system process id.
            return config.neuronAppId;
        }

        /**
         * 设备指纹，用于唯一标识某台设备。
         */
        @Override
        public String getBuvid() {
            return configInfoProvider.getBuvid();
        }

        @Override
        public String getChannel() {
            return configInfoProvider.getChannel();
        }

        /**
         * 获取当前用户id
         */
        @Override
        public String getMid() {
            // Returns null as the user id when the config has no provider.
            if (configInfoProvider != null) return configInfoProvider.getUid();
            return null;
        }

        @Override
        public String getAppVersion() {
            return config.appVersion;
        }

        @Override
        public int getAppVersionCode() {
            return config.appVersionCode;
        }

        @Override
        public int getNet() {
            // Current network type as reported by ConnectivityMonitor at the time of the call.
            return ConnectivityMonitor.getInstance().getNetwork();
        }

        @Override
        public String getOid() {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the SIM operator code only when the SIM is ready and the code has at least 5
            // characters, such as a 3-digit country code plus a 2-digit network code. Otherwise it
            // returns an empty string, never null.
            if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
                String operator = telephonyManager.getSimOperator();
                if (!TextUtils.isEmpty(operator) && operator.length() >= 5) {
                    return operator;
                }
            }
            return "";
        }

        @Override
        public long getFts() {
            // Always 0.
            return 0;
        }

        @Override
        public String getFawkesAppKey() {
            return config.fawkesAppKey;
        }

        @Override
        public int getInternalVersionCode() {
            // Reuses appVersionCode, so it always equals getAppVersionCode.
            return config.appVersionCode;
        }

        @Override
        public String getProcessName() {
            return config.processName;
        }

        @Override
        public OkHttpClient getOkHttpClient() {
            return config.okHttpClient;
        }

        @Override
        public boolean hasIndependentProcess() {
            // These are fixed answers: an independent process is always reported and logging is
            // never muted, while debug depends on the config.
            return true;
        }

        @Override
        public boolean muteLog() {
            return false;
        }

        @Override
        public boolean debug() {
            return config.debuggable;
        }

        @Override
        public Logger getLogger() {
            // A new Logger is built on every call, and each method forwards unchanged to the BLog
            // method of the same name, including the lazy Function0 overloads of d and w.
            return new Logger() {
                @Override
                public void v(String tag, String msg) {
                    BLog.v(tag, msg);
                }

                @Override
                public void vfmt(String tag, String fmt, Object... args) {
                    BLog.vfmt(tag, fmt, args);
                }

                @Override
                public void i(String tag, String msg) {
                    BLog.i(tag, msg);
                }

                @Override
                public void ifmt(String tag, String fmt, Object... args) {
                    BLog.ifmt(tag, fmt, args);
                }

                @Override
                public void d(String tag, String msg) {
                    BLog.d(tag, msg);
                }

                @Override
                public void d(String tag, Function0<?> msg) {
                    BLog.d(tag, msg);
                }

                @Override
                public void dfmt(String tag, String fmt, Object... args) {
                    BLog.dfmt(tag, fmt, args);
                }

                @Override
                public void w(String tag, String msg) {
                    BLog.w(tag, msg);
                }

                @Override
                public void w(String tag, Function0<?> msg) {
                    BLog.w(tag, msg);
                }

                @Override
                public void wfmt(String tag, String fmt, Object... args) {
                    BLog.wfmt(tag, fmt, args);
                }

                @Override
                public void e(String tag, String msg) {
                    BLog.e(tag, msg);
                }

                @Override
                public void e(String tag, String msg, Throwable throwable) {
                    BLog.e(tag, msg, throwable);
                }

                @Override
                public void efmt(String tag, String fmt, Object... args) {
                    BLog.efmt(tag, fmt, args);
                }
            };
        }

        @Override
        public String getBuildId() {
            // The build id is always the constant "0".
            return "0";
        }
    }
}

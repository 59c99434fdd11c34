/*
 * Plain mutable settings for event reporting: fixed app details set once, plus a provider object
 * that is asked for buvid, channel and uid.
 */
package com.calvalio.lib.base.config;

import okhttp3.OkHttpClient;

/**
 * @description: 事件上报配置
 */
public class NeuronsConfig {

    public int neuronAppId;
    public String appVersion;
    public int appVersionCode;
    public String fawkesAppKey;
    public String processName;
    public OkHttpClient okHttpClient;
    public boolean debuggable;
    public NeuronsConfigProvider configInfoProvider;

    /**
     * 会变化的信息，每次上报时读取
     */
    public interface NeuronsConfigProvider {

        String getBuvid();

        String getChannel();

        String getUid();
    }
}

package com.calvalio.lib.base.config;

import java.util.Map;

/**
 * @description: 内部配置用到的接口
 */
public class InternalConfig {

    /**
     * 动态配置信息，在崩溃处理时才读取
     */
    public interface IDynamicConfigInfoProvider {

        /**
         * @return 附加到崩溃上报的信息，可为 null
         */
        Map<String, String> getExtraInfoForCrashReport();
    }
}

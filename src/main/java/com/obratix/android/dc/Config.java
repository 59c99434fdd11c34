/*
 * Holds the static defaults that the data SDK reads through the PreDefined context built in
 * DataCollect. These cover the main and secondary host lists, a hot-config URL, the SDK version,
 * the environment number, the upload intervals and the service and activity classes to use. The
 * fields are package-private and not final, so code in this package can change them before Main
 * reads them.
 */
package com.obratix.android.dc;

import com.android.data.sdk.constant.ConstantTime;
import com.obratix.android.dc.activity.BSGameAntiIndulegnceActivity;
import com.obratix.android.dc.service.DcUpService;

/**
 * sdk的配置项数据
 */
class Config {
	static String[] HTTP_LIST = {"http://line3-realtime-api.example", "http://line1-realtime-api.example",
    };

    static String[] HTTPS_LIST = {"https://line3-realtime-api.example", "https://line1-realtime-api.example",
    };

    static String CDN_URL = "https://static.example/gamesdk/dataSdkHotConfig.json";
    /**
     * A JSON array written as a string; getStaticData passes it unchanged under the
     * DEFAULT_RELATIVE_APPS key.
     */
    static String DEFAULT_RELATIVE_APPS = "[\"tv.danmaku.bili\",\"com.bilibili.qing\",\"com.bilibili.comic\"]";
    static String GAME_INFO_URL = "http://game-infoc.example/";
    static String GAME_INFO_URL_NET = "https://gameinfoc.example/";

    static String[] GAMESDK_FREE_DATA_URL = {"http://line1-sdk-app-api.example", "http://line3-sdk-app-api.example",
    };
    static String[] GAMESDK_FREE_DATA_SECURE_URL = {"https://line1-sdk-app-api.example", "https://line3-sdk-app-api.example",
    };

    static String SDK_VERSION = "3.3.18";
    static int CURRENT_ENV = 3;

    static long INTERVAL_TIME = ConstantTime.DEFAULT_TIME_INTERVAL;
    static long MINIMUM_INTERVAL_TIME = ConstantTime.MINIMUM_TIME_INTERVAL;

    static Class<?> SERVICE_CLASS = DcUpService.class;
    static Class<?> ACTIVITY1_CLASS = BSGameAntiIndulegnceActivity.class;
    /**
     * Meta-data key that the readChannelId override in DataCollect tries before Main's own channel
     * lookup.
     */
    static String UO_META_CHANNEL_ID_NAME = "BILIGAME_CHANNELID";

}

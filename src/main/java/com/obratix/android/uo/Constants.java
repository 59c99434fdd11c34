/*
 * Gathers the shared constants: event and page names, manifest metadata keys, endpoints, user
 * agents and lifecycle callback names. It also holds two mutable address lists built while the
 * class is initialised. stringsToList turns address arrays into lists, dropping null and empty
 * entries. setHttpList moves gateways supplied by the caller to the front of httpList under a
 * shared lock. Each list is built from an array declared above it, so the fields must keep that
 * textual order.
 */
package com.obratix.android.uo;

import android.text.TextUtils;

import java.util.LinkedList;

public class Constants {
    /**
     * Event names read as area, then action, then kind, and the page names below give the area
     * part.
     */
    public static final String EVENT_AGREEMENT_START = "agreement.start.api";
    public static final String EVENT_AGREEMENT_ERROR_PAGE_VIEW = "agreement.error_page.view";
    public static final String EVENT_AGREEMENT_CONFIG = "agreement.config.api";
    public static final String EVENT_AGREEMENT_PAGE_VIEW = "agreement.page.view";
    public static final String EVENT_AGREEMENT_PAGE_LOAD = "agreement.page_load.api";
    public static final String EVENT_AGREEMENT_REFRESH_CLICK = "agreement.refresh.click";
    public static final String EVENT_AGREEMENT_AGREE_CLICK = "agreement.agree.click";
    public static final String EVENT_AGREEMENT_IGNORE_VIEW = "agreement.ignore.view";
    public static final String EVENT_AGREEMENT_REFUSE_CLICK = "agreement.refuse.click";
    public static final String EVENT_AGREEMENT_PROTOCOL_CLICK = "agreement.protocol.click";
    public static final String EVENT_LOGIN_START = "login.start.api";
    public static final String EVENT_LOGIN_FINISH = "login.finish.api";
    public static final String EVENT_QRCODE_API = "qrcode.api";
    public static final String EVENT_QRCODE_CIICK = "qrcode.click";
    public static final String EVENT_PAY_START = "pay.start.api";
    public static final String EVENT_PAY_CREATE_ORDER = "pay.create_order.api";
    public static final String EVENT_PAY_ORDER_RESULT = "pay.create_order_result.api";
    public static final String EVENT_PAY_PAY_RESULT = "pay.pay_result.api";
    public static final String EVENT_INIT_START = "init.start.api";
    public static final String EVENT_INIT_FINISH = "init.finish.api";
    public static final String EVENT_INIT_ACTIVATE = "init.activate.api";

    public static final String EVENT_TRIGGER_KICKOUT = "trigger_kickout";
    public static final String EVENT_KICKOUT_JSON_ERROR = "kickout_json_error";
    public static final String EVENT_KICKOUT_RELOGIN = "kickout_relogin";
    public static final String PAGE_NAME_AGREEMENT = "agreement";
    public static final String PAGE_NAME_KICKOUT = "kickout";
    public static final String PAGE_NAME_LOGIN = "login";
    public static final String PAGE_NAME_QRCODE = "qrcode";
    public static final String PAGE_NAME_QRCODEAUTH = "qrcodeauth";
    public static final String PAGE_NAME_QRCODEAUTH_CLICK = "qrcodeauth.click";
    public static final String PAGE_NAME_QRCODEAUTH_VIEW = "qrcodeauth.view";
    public static final String PAGE_NAME_PAY = "pay";

    public static final String PAGE_NAME_INIT = "init";


    /**
     * 挂载逻辑sever的域名
     */
    public static final String BILIBILI_UO_GAMESDK_API_URL = "http://10.23.84.53:8080";

    public static final String BILIBILI_UO_GAMESDK_API_URL_1 = "https://gateway-a.example";
    public static final String BILIBILI_UO_GAMESDK_API_URL_2 = "https://gateway-b.example";

    /**
     * The array order is the default priority order of httpList.
     */
    public static final String[] BILIBILI_UO_GAMESDK_API_URLS = {
            BILIBILI_UO_GAMESDK_API_URL_1,
            BILIBILI_UO_GAMESDK_API_URL_2
    };

    /**
     * Not final, so other code can replace this default of "0" at runtime.
     */
    public static String CHANNEL_SDK_TYPE = "0";

    /**
     * Static fields start in textual order, so declaring this above the array would pass null and
     * leave httpList null. The LinkedList itself has no locking, and setHttpList changes it only
     * inside lock.
     */
    public static LinkedList<String> httpList = stringsToList(BILIBILI_UO_GAMESDK_API_URLS);

    /**
     * 默认关联应用包名列表
     */
    public static String DEFAULT_RELATIVE_APPS = "[\"tv.danmaku.bili\",\"com.bilibili.qing\",\"com.bilibili.comic\"]";

    /**
     * 上报游戏接入信息URL
     */
    public static String GAME_INFO_URL = "http://report.example";
    /**
     * 上报设备信息URL
     */
    public static String DEVICE_UPDATE_HOST1 = "http://device-one.example";
    private static String DEVICE_UPDATE_HOST2 = "http://device-two.example";
    /**
     * The array keeps the value DEVICE_UPDATE_HOST1 had when the class was initialised, so
     * reassigning that public field later leaves deviceUpdateList unchanged.
     */
    private static String[] DEVICE_UPDATE__URLS = {DEVICE_UPDATE_HOST1, DEVICE_UPDATE_HOST2};
    public static LinkedList<String> deviceUpdateList = stringsToList(DEVICE_UPDATE__URLS);

    /**
     * 微端http通信 User-Agent
     */
    public static final String BILI_HTTP_UA_BILIDROID = "Mozilla/5.0 BiliAuth/0.0.1";
    /**
     * 游戏微端 http通信 User-Agent
     */
    public static final String BILIBILI_HTTP_UA_GAMESDK = "Mozilla/5.0 UO-SDK-Client";

    /**
     * 游戏静态资源地址
     */
    public static final String BILIBILI_STATIC_GAMESDK_URL = "https://assets.example";

    /**
     * BSGameSDK版本号
     */
    public static final String SDK_VER = "3.3.20";

    /**
     * 是否获取已购列表
     */
    public static boolean obtainOwnedPurchases = true;


    /**
     * Key names for the trade number and new-user flag.
     */
    public static final String TRADE_NO = "out_trade_no";
    public static final String BS_TRADE_NO = "bs_out_trade_no";
    public static final String IS_NEW_USER = "is_new_user";


    /**
     * Activity 生命周期回调事件
     */
    public static final String UO_LIFECYCLE_CALLBACK_ONCREATE = "uoOnCreate";
    /**
     * Each lifecycle callback name is the Activity method name with a uo prefix.
     */
    public static final String UO_LIFECYCLE_CALLBACK_ONSTART = "uoOnStart";
    public static final String UO_LIFECYCLE_CALLBACK_ONRESTART = "uoOnRestart";
    public static final String UO_LIFECYCLE_CALLBACK_ONRESUME = "uoOnResume";
    public static final String UO_LIFECYCLE_CALLBACK_ONPAUSE = "uoOnPause";
    public static final String UO_LIFECYCLE_CALLBACK_ONSTOP = "uoOnStop";
    public static final String UO_LIFECYCLE_CALLBACK_ONDESTROY = "uoOnDestroy";
    public static final String UO_LIFECYCLE_CALLBACK_ONACTIVITYRESULT = "uoOnActivityResult";
    public static final String UO_LIFECYCLE_CALLBACK_ONSAVEINSTANCESTATE = "uoOnSaveInstanceState";
    public static final String UO_LIFECYCLE_CALLBACK_ONNEWINTENT = "uoOnNewIntent";
    public static final String UO_LIFECYCLE_CALLBACK_ONCONFIGURATIONCHANGED = "uoOnConfigurationChanged";
    public static final String UO_LIFECYCLE_CALLBACK_ONREQUESTPERMISSIONSRESULT = "uoOnRequestPermissionsResult";

    public static final String TENCENT_CALLBACK_USAGE = "yybSplashCallback";

    public static final String RESULT_KEY = "result";
    /**
     * The push action codes 1 to 3 are distinct and should stay so.
     */
    public static final int PUSH_ACTION_LOGIN = 1;
    public static final int PUSH_ACTION_LOGOUT = 2;
    public static final int PUSH_ACTION_APPONLINE = 3;


    public static final String ANITADDICTION_STATUS = "status";
    public static final String PROTOCOL_SWITCH_ACCOUNT = "protocol_switch_account";

    /**
     * A null or zero-length array gives null, but an array of only empty entries gives an empty
     * list: {"a","",null,"b"} gives [a,b], and {""} gives []. Callers must handle both results.
     */
    public static LinkedList<String> stringsToList(String[] urls) {
        if (urls != null && urls.length > 0) {
            LinkedList<String> list = new LinkedList<String>();
            for (int i = 0; i < urls.length; i++) {
                if (urls[i] != null && urls[i].length() > 0) {
                    list.add(urls[i]);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Package-visible so that code in this package can take the same lock that setHttpList holds
     * while changing httpList.
     */
    static final Object lock = new Object();

    /**
     * 将网关地址放到默认地址列表的最前面
     *
     * @param gw 网关，可以是单个网关，可以是多个，多个之间用,号分开
     */
    public static void setHttpList(String gw) {
        // A null gateway string changes nothing.
        if (gw != null) {
            // The split does not trim, so " a" keeps its space. "a,,b" yields an empty middle
            // entry, which stringsToList drops.
            String[] gwArray = gw.split(",");
            LinkedList<String> gatewayTemp = stringsToList(gwArray);
            if (gatewayTemp != null && gatewayTemp.size() > 0) {
                // Walking backwards and inserting at index 0 keeps the input order at the front.
                // With httpList [A,B] and gw "x,y", y is inserted first to give [y,A,B], and then
                // x gives [x,y,A,B].
                for (int i = gatewayTemp.size() - 1; i >= 0; i--) {
                    String tempStr = gatewayTemp.get(i);
                    if (!TextUtils.isEmpty(tempStr)) {
                        // The lock covers each remove-and-insert pair as one step, but not the
                        // whole loop.
                        synchronized (lock) {
                            // A present address is removed first, so it moves rather than being
                            // duplicated: gw "B" turns [A,B] into [B,A].
                            if (httpList.contains(tempStr)) {
                                // 如果默认列表中有这个记录，先移除掉
                                httpList.remove(tempStr);
                            }
                            // 放置到默认地址列表的最前面
                            httpList.add(0, tempStr);
                        }
                    }
                }
            }
        }
    }

    /**
     * These are key names for values stored as manifest metadata, not the values themselves.
     */
    public static final String META_KEY_CHANNELID = "ONE_CHANNELID";
    public static final String META_KEY_APPID = "ONE_APPID";
    public static final String META_KEY_APPKEY = "ONE_APPKEY";
    public static final String META_KEY_CPID = "ONE_CPID";
    public static final String META_KEY_CHANNEL_APPID = "ONE_CHANNEL_APPID";
    public static final String META_KEY_CHANNEL_APPKEY = "ONE_CHANNEL_APPKEY";
    public static final String META_KEY_CHANNEL_APPSECRET = "ONE_CHANNEL_APPSECRET";
    public static final String META_KEY_CHANNEL_CPID = "ONE_CHANNEL_CPID";
    public static final String META_KEY_CHANNEL_PAYMENT_RATIO = "ONE_CHANNEL_PAYMENT_RATIO";
    public static final String META_KEY_CHANNEL_VERSION = "ONE_CHANNEL_SDK_VERSION";
    public static final String META_KEY_LICENSE = "ONE_LICENSE";
    public static final String META_KEY_ORIENTATION = "ONE_ORIENTATION";
    public static final String META_KEY_SERVERID = "ONE_SERVERID";
    public static final String META_KEY_SERVERNAME = "ONE_SERVERNAME";
    public static final String META_KEY_CHANNEL_SERVERID = "ONE_CHANNEL_SERVERID";
    public static final String META_FIX_LABEL = "FIX_LABEL";
    public static final String META_ONE_SDK_VERSION = "ONE_SDK_VERSION";
    public static final String HAS_AGREE_PROTOCOL = "has_agree_protocol";
    public static final String PRIVACY_VERSION = "privacy_version";

    public static final String USER_ACCOUNT_UID = "user_account_uid";

    public static final String CLOSE_ACCOUNT_CONFIRM_DIALOG = "CloseAccounConfirmDialogFragment";
    public static final String CLOSE_ACCOUNT_WAITING_DIALOG = "CloseAccountWaitingDialogFragment";
    public static final String CLOSE_ACCOUNT_ENDING_DIALOG = "CloseAccountEndingDialogFragment";
    public static final String CLOSE_ACCOUNT_RECORD_DIALOG = "CloseAccountRecordDialogFragment";

    /**
     * Empty by default and not final, so it can be set at runtime.
     */
    public static String TENCENT_CONFIG_YSDK = "";


    // featureFlag域名
    public static final String FEATURE_FLAGS_HOST = "https://flags.example/";
    // featureFlag 路径
    public static final String FEATURE_FLAGS_PATHS = "sdk-hot-deploy/featureFlag/client/config";

    /**
     * Public and not final, so this notice text can be replaced at runtime.
     */
    public static String TENCENT_ANTIADDICT_CONTENT_BEFORE18 = "【健康系统】非常遗憾，由于您的账号实名信息未满18周岁，根据《非匿名指令》分级要求，将无法注册游戏。请参考官方公告信息。";

}

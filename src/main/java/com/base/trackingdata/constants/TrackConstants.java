/*
 * Holds default tracking settings and fixed identifiers, all kept as strings; TrackActions parses
 * INTERVAL and MAXNTERVAL as numbers when it sets up its report timer.
 */
package com.base.trackingdata.constants;

/*功能描述：埋点需要的一些常量
 */
public class TrackConstants {
    public final static String TRACK_CONFIG = "TRACK_CONFIG";//文件名
    /**
     * These ids are public static but not final, so any code can reassign them at runtime.
     */
    public static String APPID = "L-EVENT-TRACING-SDK";
    public static String TOPICID = "EVENT-LOG-TOPIC";
    public static String TOPIC_ID_PROBE_NETWORK = "EVENT-LOG-TOPIC-NETWORK";
    public static String PROBE_NETWORK_EVENT_ID = "probe_network";
    public final static String TRACK_VERSION = "2.3.5"; //版本号
    public final static String MAXREPORTCOUNT = "1000"; //最大上报条数
    public final static String LOGLEVEL = "1";
    public final static String LOGENABLE = "true";//是否打开开关
    public final static String LOGCOUNT = "300000";//本地缓存条数
    public final static String BACHCOUNT = "40";//批量上报条数
    public final static String CACHTHRESHOLD = "20";//缓存条数
    public final static String LOCALFACTOR = "2";//采样因子
    /**
     * TrackActions uses INTERVAL and MAXNTERVAL as the default lower and upper bounds of its
     * report interval: 10 to 300 seconds.
     */
    public final static String INTERVAL = "10";//上报频率 单位是秒
    public final static String MAXNTERVAL = "300";//最大上报频率 单位是秒
    public final static String LOGSTALE = "10000";//日志保存的时间
    public final static String WIFIONLY = "false";
    public final static String TRACKID = "TRACKID"; //trace_id
    public final static String LOGINID="LOGINID";//唯一标识是否登录
    public final static String REPORT_PATH = "/collector/api/report"; //上报服务的地址

}

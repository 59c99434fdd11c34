/*
 * Callback that receives scan-page tracking events, each with a map of extra string fields.
 */
package com.base.qrcodeinterface;

import java.util.Map;

/**
 * 扫码页面埋点回调，event 为 "page"、"gallery" 或 "finish"
 */
public interface ITrackData {

    void scanTrackData(String event, Map<String, String> ext);
}

/*
 * The init and timer paths take the whole TrackConfig, while the quick path takes one stored
 * BaseBean, optionally with a retry count and a StringCallback.
 */
package com.base.trackingdata.report;

import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.http.StringCallback;
import com.base.trackingdata.storage.database.BaseBean;

/**
 * 上报：初始化上报、定时上报、单条立即上报
 */
public interface ReportTrack {

    void reportInitInfo(TrackConfig trackConfig);

    void reportTimerInfo(TrackConfig trackConfig);

    void reportQuickInfo(BaseBean baseBean);

    void reportQuickInfo(BaseBean baseBean, int retryNum, StringCallback callback);
}

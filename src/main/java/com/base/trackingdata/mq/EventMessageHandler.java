/*
 * Dispatches queued event messages by their integer type: 1 stores the bean through TrackActions,
 * 2 reads stored track info, and 3 stores the bean and then reports it at once. One lazily created
 * instance handles every message. Null events are ignored. Any exception from the actions is
 * swallowed, so an unknown type or a failing write has no visible effect.
 */
package com.base.trackingdata.mq;

import com.base.trackingdata.constants.GlobeContext;
import com.base.trackingdata.dispather.TrackActions;
import com.base.trackingdata.report.ReportTrackInfo;

public class EventMessageHandler {
    private static EventMessageHandler mInstance;
    /**
     * Synchronized so that two threads making the first call still share one instance.
     */
    static synchronized EventMessageHandler getInstance() {
        if (mInstance == null) {
            mInstance = new EventMessageHandler();
        }
        return mInstance;
    }

    /**
     * 监听消息并分发
     *
     * @param event 事件
     */
    void handleMessage(EventMessage event) {
        if (event == null) {
            return;
        }
        try {
            //分发事件
            switch (event.getType()) {
                case 1://存入数据库
                    TrackActions.getInstance().writeTrackInfo(event.getBaseBean(), GlobeContext.getGlobeContext());
                    break;
                case 2:
                    TrackActions.getInstance().readTrackInfo(GlobeContext.getGlobeContext());
                    break;
                // The bean is written before the quick report, so it stays stored even when
                // sampling or the remote switch skips the report; on success the report path
                // updates it through DataBaseManager.
                case 3:
                    //保存
                    TrackActions.getInstance().writeTrackInfo(event.getBaseBean(), GlobeContext.getGlobeContext());
                    //上报
                    ReportTrackInfo.getInstance(GlobeContext.getGlobeContext()).reportQuickInfo(event.getBaseBean());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }
}

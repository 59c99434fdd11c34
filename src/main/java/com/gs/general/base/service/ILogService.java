/*
 * Tracking interface. Click and page-view events take the same five arguments, and logData comes
 * with or without a module name. Product events take an optional EventType, and extension maps
 * carry extra string key-value pairs.
 */
package com.gs.general.base.service;

import com.gs.general.base.constants.EventType;

import java.util.Map;

/**
 * 埋点上报服务
 */
public interface ILogService {
    void trackDataClick(String eventId, String pageName, String modelName, String level, Map<String, String> extension);

    void trackDataPageView(String eventId, String pageName, String modelName, String level, Map<String, String> extension);

    void logData(String eventId, String pageName, String level, Map<String, String> extension);

    void logData(String eventId, String pageName, String moduleName, String level, Map<String, String> params);

    void trackProductEvent(String page_name, String event_id, EventType event_type, Map<String, String> extensions);

    void trackProductEvent(String page_name, String event_id, Map<String, String> extensions);
}

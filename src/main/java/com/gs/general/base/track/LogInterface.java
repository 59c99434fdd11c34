/*
 * Adapts ILogService calls onto LogPresenter's static methods, choosing the event kind and
 * normalising the extension map before handing it off. Click and page-view calls go to trackData
 * with the matching type constant, and both logData overloads report a custom event. Product
 * events are passed through after a null map is replaced by an empty one. The class holds no
 * state, so the callers shown simply create a fresh instance for each report.
 */
package com.gs.general.base.track;

import com.gs.general.base.constants.EventType;
import com.gs.general.base.service.ILogService;

import java.util.HashMap;
import java.util.Map;

public class LogInterface implements ILogService {

    @Override
    public void trackDataClick(String eventId, String pageName, String modelName, String level, Map<String, String> extension) {
        LogPresenter.trackData(LogPresenter.CLICK, pageName, eventId, modelName, level, extension);
    }

    @Override
    public void trackDataPageView(String eventId, String pageName, String modelName, String level, Map<String, String> extension) {
        LogPresenter.trackData(LogPresenter.PV, pageName, eventId, modelName, level, extension);
    }

    @Override
    public void logData(String eventId, String pageName, String level, Map<String, String> extension) {
        // This overload passes an empty module name and hands over the caller's map as it is; the
        // five-argument overload copies it instead.
        LogPresenter.logData(pageName, eventId, "", level, extension);
    }

    @Override
    public void logData(String eventId, String pageName, String moduleName, String level, Map<String, String> params) {
        // Copying into a new HashMap keeps later changes by the caller out of the reported map,
        // and turns a null map into an empty one.
        Map<String, String> ext;
        if (params != null) {
            ext = new HashMap<>(params);
        } else {
            ext = new HashMap<>();
        }

        LogPresenter.logData(pageName, eventId, moduleName, level, ext);
    }

    @Override
    public void trackProductEvent(String page_name, String event_id, EventType event_type, Map<String, String> extensions) {
        if (extensions == null) {
            extensions = new HashMap<>();
        }

        // Builds the dotted id page.event.type. For example, page "login", event "submit" and a
        // type whose getType() gives "click" become "login.submit.click". A null event_type throws
        // here.
        String eventId = page_name + "." + event_id + "." + event_type.getType();
        LogPresenter.trackProductEvent(page_name, eventId, extensions);
    }

    @Override
    public void trackProductEvent(String page_name, String event_id, Map<String, String> extensions) {
        if (extensions == null) {
            extensions = new HashMap<>();
        }

        LogPresenter.trackProductEvent(page_name, event_id, extensions);
    }


}

/*
 * Static helpers that send custom log events at level "3" through a fresh LogInterface with an
 * empty page name. logNetErrorData packs a code and a message under event "net_error"; trackData
 * forwards any event id with the caller's map.
 */
package com.gs.general.base.utils;

import com.gs.general.base.service.ILogService;
import com.gs.general.base.track.LogInterface;

import java.util.HashMap;
import java.util.Map;

public class LogUtils {
    public static void logNetErrorData(String code, String message) {
        try {
            Map<String, String> logDataMap = new HashMap<>();
            logDataMap.put("code", code);
            logDataMap.put("message", message);
            ILogService logService = new LogInterface();
            // A logging failure is swallowed so that error reporting cannot throw into the caller;
            // only Exception is caught here, whereas trackData catches Throwable.
            logService.logData("net_error", "", "3", logDataMap);
        } catch (Exception e) {
            // Do not handle exceptions
        }
    }

    public static void trackData(String eventId,Map<String, String> extension) {
        try {
            ILogService logService = new LogInterface();
            logService.logData(eventId, "", "3", extension);
        } catch (Throwable e) {
            //Do nothing
        }
    }
}

/*
 * Reports the life of one named method call as custom log events through LogInterface. The
 * constructor stamps the start time and immediately sends a "called" event. The private trackData
 * builds the extension map, adding the elapsed time for any other result and adding device details
 * when the method is login.
 */
package com.gs.general.base.track;

import android.text.TextUtils;

import com.base.commonlib.device.DeviceUtil;
import com.gs.general.base.service.ILogService;

import java.util.HashMap;

public class TrackWrapper {

    private final String methodName;
    /**
     * Start time in milliseconds, set once in the constructor; any reported duration is measured
     * from it.
     */
    private final long ts_init_start;

    private static final String CALLED = "called";
    private static final String METHOD_NAME_LOGIN = "login";

    public TrackWrapper(String methodName) {
        this.methodName = methodName;
        this.ts_init_start = System.currentTimeMillis();
        // The initial event has an empty code and a null message, so neither key is added to its
        // map.
        trackData(CALLED, "", null);
    }

    private void trackData(String result, String code, String message) {
        try {
            ILogService logService = new LogInterface();

            HashMap<String, String> extensions = new HashMap<>();
            // Any result other than "called" marks a finished call. For example, starting at 1000
            // ms and reporting at 1250 ms gives duration "250" and called "true".
            if (!TextUtils.equals(CALLED, result)) {
                //方法调用结束后，会上报方法调用的结果，时长字段上报一下。
                extensions.put("duration", String.valueOf(System.currentTimeMillis() - ts_init_start));
                extensions.put(CALLED, "true");
            }

            // Device fields are added only for the login method. p is "1" when DeviceUtil reports
            // the package named by the fixed string as installed, h flags HarmonyOS, and hv holds
            // its version only when h is "1".
            if (METHOD_NAME_LOGIN.equals(methodName)) {
                extensions.put("p", DeviceUtil.getInstance().isPackageInstalled("dHYuZGFubWFrdS5iaWxp") ? "1" : "0");
                boolean harmonyOs = DeviceUtil.getInstance().isHarmonyOs();
                extensions.put("h", !harmonyOs ? "0" : "1");
                if (harmonyOs) {
                    extensions.put("hv", DeviceUtil.getInstance().getHarmonyVersion());
                }
            }

            extensions.put("methodName", methodName);
            extensions.put("result", result);
            if (!TextUtils.isEmpty(code)) {
                extensions.put("code", code);

            }

            if (!TextUtils.isEmpty(message)) {
                extensions.put("message", message);
            }
            // Sent as event "callback_event" with an empty page name and level "2"; any Throwable
            // while building or sending is swallowed.
            logService.logData("callback_event", "", "2", extensions);
        } catch (Throwable t) {
        }
    }
}

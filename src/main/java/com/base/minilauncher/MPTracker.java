/*
 * Reports mini-program events to the tracking service under the "mini_program" category. Generic
 * events take an extension map built with ExtensionBuilder. Launch-mini-program SDK requests and
 * responses become "launch_mini_program_failed" events, whose message is the request's extData or
 * the response's extMsg, sent with the path from MPLauncher's delegate.
 */
package com.base.minilauncher;

import com.base.trackingdata.Track;
import com.base.trackingdata.constants.LogLevel;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.HashMap;

public class MPTracker {

    /**
     * build returns the live map, not a copy, so a later setParams call also changes a map that
     * was already handed out.
     */
    public static class ExtensionBuilder {
        public HashMap<String, String> extensions = new HashMap<>();

        public ExtensionBuilder setParams(String key, String value) {
            extensions.put(key, value);
            return this;
        }

        public HashMap<String, String> build() {
            return extensions;
        }
    }

    public static void track(String event_id, HashMap<String, String> extensions) {
        Track.getInstance().reportCustomEvent(true, "mini_program", event_id, "", LogLevel.normal.getLevel(), extensions);
    }

    protected static void track(String errorMsg) {
        track("launch_mini_program_failed", new ExtensionBuilder()
                .setParams("path", MPLauncher.getInstance().getDelegate().getMiniProgramPath())
                .setParams("message", errorMsg)
                .build());
    }

    /**
     * Other request types are ignored, so the cast below only sees launch requests.
     */
    public static void trackReq(BaseReq baseReq) {
        if (baseReq.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Req launchMiniProReq = (WXLaunchMiniProgram.Req) baseReq;
            track(launchMiniProReq.extData);
        }
    }
    public static void trackResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            track(launchMiniProResp.extMsg);
        }
    }

}

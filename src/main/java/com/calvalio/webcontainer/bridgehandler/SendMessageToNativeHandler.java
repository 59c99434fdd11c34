/*
 * Bridge handler that passes the page's argument unchanged to
 * GsLogicEventHelper.sendMessageToNative and always replies with a success status.
 */
package com.calvalio.webcontainer.bridgehandler;

import android.content.Context;

import com.gs.events.GsLogicEventHelper;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;

public class SendMessageToNativeHandler extends DisposeJSBridgeHandler {
    public static final String NAME = "sendMessageToNative";

    @Override
    public void handler(Context context, String arg, JSCallBackFunction callBack) {
        GsLogicEventHelper.sendMessageToNative(arg);
        callBack.onCallBack("{\"status\":\"0\",\"msg\":\"success\"}");
    }

    /**
     * Nothing to release; being a DisposeJSBridgeHandler only means BridgeWebView.destroy calls
     * this no-op.
     */
    @Override
    public void dispose() {
    }
}

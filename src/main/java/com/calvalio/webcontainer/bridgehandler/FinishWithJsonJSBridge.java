/*
 * Bridge handler that answers the page with a fixed success reply, then passes the page's
 * argument, unchanged, to the callback given at construction.
 */
package com.calvalio.webcontainer.bridgehandler;

import android.content.Context;

import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;
import com.calvalio.webcontainer.jsbridge.OnBridgeCallback;

/**
 * 页面调用 finishWithJson(json) 结束流程，json 原样交给 callback
 */
public class FinishWithJsonJSBridge extends JSBridgeHandler {
    private final OnBridgeCallback mCallback;

    public FinishWithJsonJSBridge(OnBridgeCallback callback) {
        mCallback = callback;
    }

    @Override
    public void handler(Context context, String arg, JSCallBackFunction callBack) {
        callBack.onCallBack("{\"status\":\"0\",\"msg\":\"success\"}");
        // The argument text is handed over as received, without parsing.
        mCallback.onCallBack(arg);
    }
}

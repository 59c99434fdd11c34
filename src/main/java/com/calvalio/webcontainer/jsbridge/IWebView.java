/*
 * What BridgeTiny needs from its view: a Context, the handler map it looks names up in, script
 * evaluation, and native-to-page calls.
 */
package com.calvalio.webcontainer.jsbridge;

import android.content.Context;

import java.util.Map;

public interface IWebView {
    Context getContext();

    void addHandlerLocal(String handlerName, JSBridgeHandler bridgeHandler);

    Map<String, JSBridgeHandler> getLocalMessageHandlers();

    void evaluateJavascript(String script, Object resultCallback);

    void callHandler(String handlerName, Object data, OnBridgeCallback callBack);
}

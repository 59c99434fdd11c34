/*
 * Bridge handler type whose dispose BridgeWebView.destroy calls to release resources.
 */
package com.calvalio.webcontainer.bridgehandler;

import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;

public abstract class DisposeJSBridgeHandler extends JSBridgeHandler {
    public abstract void dispose();
}

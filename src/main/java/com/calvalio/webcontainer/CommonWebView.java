/*
 * WebView subclass that copies the globally registered bridge handlers into its own handler map in
 * every constructor, so each view gets the handlers registered before it was created and none
 * added afterwards.
 */
package com.calvalio.webcontainer;

import android.content.Context;
import android.util.AttributeSet;

import com.calvalio.webcontainer.jsbridge.BridgeWebView;

/**
 * 容器用的 WebView（从布局创建），带上 BridgeHandlerController 的全局处理器
 */
public class CommonWebView extends BridgeWebView {

    public CommonWebView(Context context) {
        super(context);
        getLocalMessageHandlers().putAll(BridgeHandlerController.getBridgeHandlers());
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getLocalMessageHandlers().putAll(BridgeHandlerController.getBridgeHandlers());
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getLocalMessageHandlers().putAll(BridgeHandlerController.getBridgeHandlers());
    }
}

/*
 * Receives the page's reply to a native call, as text.
 */
package com.calvalio.webcontainer.jsbridge;

/**
 * 页面处理器回复原生调用
 */
public interface OnBridgeCallback {
    void onCallBack(String data);
}

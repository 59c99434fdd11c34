/*
 * Receives a handler's reply text, which BridgeTiny sends back to the page.
 */
package com.calvalio.webcontainer.jsbridge;

/**
 * 原生处理器回复页面
 */
public interface JSCallBackFunction {
    void onCallBack(String json);
}

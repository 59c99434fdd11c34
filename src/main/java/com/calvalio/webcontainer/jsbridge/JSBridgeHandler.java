package com.calvalio.webcontainer.jsbridge;

import android.content.Context;

/**
 * 页面可调用的原生处理器，按名字注册到 BridgeWebView（addHandlerLocal）或 BridgeHandlerController。
 */
public abstract class JSBridgeHandler {

    /**
     * @param context  页面所在的 Context
     * @param arg      页面传来的数据（文本，对象已转成 JSON）
     * @param callBack 回复页面
     */
    public abstract void handler(Context context, String arg, JSCallBackFunction callBack);
}

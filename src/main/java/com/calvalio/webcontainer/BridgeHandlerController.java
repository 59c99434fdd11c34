/*
 * Process-wide registry of named bridge handlers, where a later registration replaces an earlier
 * one with the same name; getBridgeHandlers returns a copy taken under the same lock, so callers
 * can iterate it while others register.
 */
package com.calvalio.webcontainer;

import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局桥处理器：之后创建的每个 CommonWebView 都带上这里注册的处理器
 */
public class BridgeHandlerController {
    private static final Map<String, JSBridgeHandler> sHandlers = new HashMap<>();

    public static synchronized void registerBridgeHandler(String name, JSBridgeHandler handler) {
        sHandlers.put(name, handler);
    }

    static synchronized Map<String, JSBridgeHandler> getBridgeHandlers() {
        return new HashMap<>(sHandlers);
    }
}

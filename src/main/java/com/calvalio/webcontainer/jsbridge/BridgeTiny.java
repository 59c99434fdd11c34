/*
 * Carries messages between page script and native code in both directions. The page reaches native
 * code through prompt calls, which onJsPrompt intercepts and hands to handleMessageFromWeb; native
 * code reaches the page by evaluating script that calls the injected _handleMessageFromNative.
 * Native calls that want a reply keep their callback in mCallbacks under a generated id until the
 * page answers. Messages sent before injectJs runs are queued in mStartupMessages and flushed in
 * order once the script is in place; after that the list stays null and messages go straight out.
 */
package com.calvalio.webcontainer.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JsPromptResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JS 与原生之间的消息核心。
 * 页面发消息：prompt("WebViewJavascriptBridge", json)，json 为
 * {"handlerName","data","callbackId"}（调用原生）或 {"responseId","responseData"}（回复原生调用）；
 * 原生发消息：WebViewJavascriptBridge._handleMessageFromNative(json)，格式相同。
 */
public class BridgeTiny {
    public static final String PROMPT_NAME = "WebViewJavascriptBridge";

    /** 页面加载完成后注入的 JS 端 */
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},u=0;"
            + "function s(m){prompt('" + PROMPT_NAME + "',JSON.stringify(m));}"
            + "function t(d){return d==null?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,f){h[n]=f;},"
            + "callHandler:function(n,d,f){var i='cb_'+(++u)+'_'+Date.now();if(f)c[i]=f;"
            + "s({handlerName:n,data:t(d),callbackId:i});},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var f=c[m.responseId];"
            + "if(f){delete c[m.responseId];f(m.responseData);}return;}"
            + "var g=h[m.handlerName];if(g)g(m.data,function(r){if(m.callbackId)"
            + "s({responseId:m.callbackId,responseData:t(r)});});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final IWebView mWebView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks waiting for a page reply, keyed by callback id; an id is removed on its first
     * reply, so a second reply with the same id is ignored.
     */
    private final Map<String, OnBridgeCallback> mCallbacks = new HashMap<>();
    /** 注入前要发给页面的消息，注入后依次发出 */
    private List<String> mStartupMessages = new ArrayList<>();
    /**
     * Counter for callback ids, combined with the current time, e.g. native_cb_3_ followed by
     * milliseconds, so the ids differ.
     */
    private long mUniqueId = 0;

    public BridgeTiny(IWebView webView) {
        mWebView = webView;
    }

    /** 页面加载完成：注入 JS 端并发出积压的消息 */
    public void injectJs() {
        // The injected script returns early if the bridge object already exists, so running it on
        // every page finish does not replace handlers the page has registered.
        mWebView.evaluateJavascript(BRIDGE_JS, null);
        List<String> pending = mStartupMessages;
        // Set to null before flushing, so from here on sendToWeb dispatches directly instead of
        // queueing.
        mStartupMessages = null;
        if (pending != null) {
            for (String message : pending) {
                dispatchToWeb(message);
            }
        }
    }

    /** 原生调用页面注册的处理器 */
    public void callHandler(String handlerName, Object data, OnBridgeCallback callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            // Data is sent as text: null becomes empty and any other object its String.valueOf
            // form, in line with the page side, which also sends strings.
            message.put("data", data == null ? "" : String.valueOf(data));
            if (callBack != null) {
                String callbackId = "native_cb_" + (++mUniqueId) + "_" + System.currentTimeMillis();
                mCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException ignored) {
        }
        sendToWeb(message.toString());
    }

    /** 来自 WebChromeClient.onJsPrompt，是桥的消息时处理并返回 true */
    public boolean onJsPrompt(String message, String defaultValue, JsPromptResult result) {
        // A prompt with any other message is left to the default handling, so ordinary page
        // prompts still work.
        if (!PROMPT_NAME.equals(message)) {
            return false;
        }
        if (result != null) {
            // Confirms the prompt at once with an empty answer so the page's prompt call returns;
            // any reply arrives later as a separate message.
            result.confirm("");
        }
        handleMessageFromWeb(defaultValue);
        return true;
    }

    private void handleMessageFromWeb(String json) {
        JSONObject message;
        try {
            // Malformed or null text is dropped without a reply.
            message = new JSONObject(json);
        } catch (Throwable e) {
            return;
        }
        String responseId = message.optString("responseId");
        // A responseId marks a reply to a native call; anything else is treated as a call to a
        // local handler.
        if (!TextUtils.isEmpty(responseId)) {
            OnBridgeCallback callBack = mCallbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(message.optString("responseData"));
            }
            return;
        }
        // optString gives empty text for a missing name, which finds no handler unless one is
        // registered under the empty name.
        JSBridgeHandler handler = mWebView.getLocalMessageHandlers().get(message.optString("handlerName"));
        if (handler == null) {
            return;
        }
        final String callbackId = message.optString("callbackId");
        handler.handler(mWebView.getContext(), message.optString("data"), new JSCallBackFunction() {
            @Override
            public void onCallBack(String json) {
                // Without a callbackId the page asked for no reply, so the handler's answer is
                // dropped.
                if (TextUtils.isEmpty(callbackId)) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", json == null ? "" : json);
                } catch (JSONException ignored) {
                }
                sendToWeb(response.toString());
            }
        });
    }

    private void sendToWeb(final String message) {
        // 处理器可能在其他线程回复，WebView 只能在主线程调用
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendToWeb(message);
                }
            });
            return;
        }
        // Queued messages keep their order; for example, two calls made before load both go out
        // from injectJs in the order they were made.
        if (mStartupMessages != null) {
            mStartupMessages.add(message);
        } else {
            dispatchToWeb(message);
        }
    }

    private void dispatchToWeb(String message) {
        // The message is JSON, so it is inserted into the script as an object literal rather than
        // as a quoted string.
        mWebView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + message + ");", null);
    }

    public void freeMemory() {
        // Drops pending callbacks and queued messages, which will then never be called or sent.
        mCallbacks.clear();
        if (mStartupMessages != null) {
            mStartupMessages.clear();
        }
    }
}

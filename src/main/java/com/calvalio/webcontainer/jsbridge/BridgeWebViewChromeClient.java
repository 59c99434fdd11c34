/*
 * Chrome client that offers every prompt to BridgeTiny first and falls back to the platform's
 * default handling for prompts that are not bridge messages.
 */
package com.calvalio.webcontainer.jsbridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 页面经 prompt 发来的桥消息交给 BridgeTiny
 */
public class BridgeWebViewChromeClient extends WebChromeClient {
    private final BridgeTiny mBridgeTiny;

    public BridgeWebViewChromeClient(BridgeWebView webView, BridgeTiny bridgeTiny) {
        mBridgeTiny = bridgeTiny;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (mBridgeTiny.onJsPrompt(message, defaultValue, result)) {
            // Returning true tells the WebView the prompt has been handled, so no dialog is shown.
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}

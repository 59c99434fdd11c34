/*
 * WebView client that injects the bridge script each time a page finishes loading and forwards
 * page events to an optional client and a callback. For navigation the optional client decides
 * first, and links it leaves alone go to UriIntercept. The optional client receives only
 * shouldOverrideUrlLoading, onPageStarted and onPageFinished; other events get the base behaviour.
 */
package com.calvalio.webcontainer.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 桥的 WebViewClient：页面加载完成时注入 JS 端，链接按 UriIntercept 的规则处理；
 * 使用方的 WebViewClient（setWebViewClient）先得到各回调。
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeTiny mBridgeTiny;
    private final UriIntercept mUriIntercept;
    private WebViewClient mWebViewClient;
    private ClientCallback mClientCallback;

    public BridgeWebViewClient(BridgeWebView webView, BridgeTiny bridgeTiny) {
        mBridgeTiny = bridgeTiny;
        mUriIntercept = new UriIntercept(webView);
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        mWebViewClient = webViewClient;
    }

    public void setWebViewClientCallback(ClientCallback clientCallback) {
        mClientCallback = clientCallback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mWebViewClient != null && mWebViewClient.shouldOverrideUrlLoading(view, url)) {
            return true;
        }
        return mUriIntercept.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request form delegates to the string form, so both platform entry points follow one
        // rule.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mWebViewClient != null) {
            mWebViewClient.onPageStarted(view, url, favicon);
        }
        if (mClientCallback != null) {
            mClientCallback.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Injection is requested before the forwarded callbacks run.
        mBridgeTiny.injectJs();
        if (mWebViewClient != null) {
            mWebViewClient.onPageFinished(view, url);
        }
        if (mClientCallback != null) {
            mClientCallback.onPageFinished(view, url);
        }
    }
}

/*
 * Receives page start and finish events after the optional WebViewClient has seen them.
 */
package com.calvalio.webcontainer.jsbridge;

import android.webkit.WebView;

/**
 * 页面加载回调
 */
public interface ClientCallback {
    void onPageStarted(WebView view, String url);

    void onPageFinished(WebView view, String url);
}

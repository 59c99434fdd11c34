/*
 * Shows the page for one WebContainer session. onCreate reads the url, full-screen flag, headers
 * and session id from the Intent, adds three bridge handlers that return the session's business
 * info, reports links with non-http schemes, and loads the page. onDestroy detaches and destroys
 * the view, removes the session and tells the listener the container has closed. Back presses step
 * through the page history before closing the screen.
 */
package com.calvalio.webcontainer.outer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvalio.webcontainer.BusinessInfo;
import com.calvalio.webcontainer.CommonWebView;
import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;
import com.obratix.android.proxy.R;

import java.util.Map;

/**
 * 容器页面：WebContainer.openWebContainer 打开，关闭时回调 onWebContainerCloseCallback
 */
public class WebContainerActivity extends Activity {
    private CommonWebView mWebView;
    private WebContainerListener mListener;
    private int mSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(WebContainer.EXTRA_FULL_SCREEN, false)) {
            // Window features must be requested before setContentView, which is why this check
            // comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.gsc_web_container);
        mWebView = findViewById(R.id.wv_gsc_web_container);

        mSession = getIntent().getIntExtra(WebContainer.EXTRA_SESSION, 0);
        // If no session matches, e.g. an id of 0 or one already removed, there is no listener and
        // no info handlers, but the page still loads.
        WebContainer.Session session = WebContainer.sSessions.get(mSession);
        if (session != null) {
            BusinessInfo info = session.businessInfo;
            mListener = session.listener;
            if (info != null) {
                // Type codes 0, 1 and 2 select user, game and device info in BusinessInfoHandler.
                mWebView.addHandlerLocal("getUserInfo", new BusinessInfoHandler(info, 0));
                mWebView.addHandlerLocal("getGameInfo", new BusinessInfoHandler(info, 1));
                mWebView.addHandlerLocal("getDeviceInfo", new BusinessInfoHandler(info, 2));
            }
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = Uri.parse(url).getScheme();
                // Any scheme that does not start with http, e.g. a market link, is reported to the
                // listener; http and https pass the test and are not reported.
                if (mListener != null && scheme != null && !scheme.startsWith("http")) {
                    mListener.onWebContainerAskOpenThirdApp(url);
                }
                // Returns false in every case, so this client never blocks a load itself.
                return false;
            }
        });

        String url = getIntent().getStringExtra(WebContainer.EXTRA_URL);
        @SuppressWarnings("unchecked")
        Map<String, String> headers = (Map<String, String>) getIntent().getSerializableExtra(WebContainer.EXTRA_HEADERS);
        if (headers != null) {
            mWebView.loadUrl(url, headers);
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            // The view is taken out of its parent before destroy, so it is no longer attached when
            // torn down.
            mWebView.destroy();
        }
        // Runs even if no session was found; removing an absent id changes nothing.
        WebContainer.sSessions.remove(mSession);
        if (mListener != null) {
            mListener.onWebContainerCloseCallback();
        }
    }

    private static class BusinessInfoHandler extends JSBridgeHandler {
        private final BusinessInfo mInfo;
        private final int mType;

        BusinessInfoHandler(BusinessInfo info, int type) {
            mInfo = info;
            mType = type;
        }

        @Override
        public void handler(Context context, String arg, JSCallBackFunction callBack) {
            // Any type other than 0 or 1 falls through to device info.
            callBack.onCallBack(mType == 0 ? mInfo.getUserInfo() : mType == 1 ? mInfo.getGameInfo() : mInfo.getDeviceInfo());
        }
    }
}

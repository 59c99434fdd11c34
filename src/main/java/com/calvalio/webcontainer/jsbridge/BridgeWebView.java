/*
 * WebView subclass that wires up a JavaScript bridge. Setup configures settings, creates one
 * BridgeTiny shared by its own WebViewClient and WebChromeClient wrappers, and registers default
 * handlers for key-value read/write and native messaging. Calls from the page reach handlers in
 * the local handler map, while native-to-page calls go through callHandler to BridgeTiny. Native
 * events are forwarded to the page's listenMessageFromNative handler. destroy disposes handlers,
 * detaches the listener and frees BridgeTiny, so it must be the last call on the view.
 */
package com.calvalio.webcontainer.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gs.events.EventListener;
import com.gs.events.GsEventEmitter;
import com.gs.events.GsLogicEventHelper;
import com.calvalio.webcontainer.bridgehandler.DisposeJSBridgeHandler;
import com.calvalio.webcontainer.bridgehandler.SendMessageToNativeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BridgeWebView extends WebView implements IWebView, EventListener {
    private String TAG = "BridgeWebView";
    /**
     * Static, so entries are shared by every instance; each view copies them into its user agent
     * once, during init, so later additions affect only views set up afterwards.
     */
    private static Set<String> userAgentSet = new HashSet<>();

    private BridgeWebViewClient mClient;
    /**
     * Handler name to handler; entries added before setup finishes are kept, since defaults are
     * inserted only for absent names.
     */
    private Map<String, JSBridgeHandler> mLocalMessageHandlers = new HashMap<>();

    private BridgeWebViewChromeClient mChromeClient;
    private BridgeTiny bridgeTiny;
    private Context mContext;

    public BridgeWebView(Context context) {
        super(context);
        mContext = context;
        // Built in code, so no inflater calls onFinishInflate, which sets up the bridge.
        onFinishInflate();
    }

    /**
     * Used by layout inflation, which calls onFinishInflate and so runs init afterwards.
     */
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public static void appendCommonUserAgent(String userAgent) {
        userAgentSet.add(userAgent);
    }

    public static void setSdkType(String sdkType){
        appendCommonUserAgent("game_sdk_type" + "/" + sdkType);
    }

    public static Set<String> getUserAgentSet(){
        return userAgentSet;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
        // The containsKey checks let a caller replace a default by registering its own handler
        // under the same name first.
        if(!getLocalMessageHandlers().containsKey("kvRead")){
            getLocalMessageHandlers().put("kvRead", new KVReadBridgeHandler());
        }
        if(!getLocalMessageHandlers().containsKey("kvWrite")){
            getLocalMessageHandlers().put("kvWrite", new KVWriteBridgeHandler());
        }
        if(!getLocalMessageHandlers().containsKey(SendMessageToNativeHandler.NAME)){
            getLocalMessageHandlers().put(SendMessageToNativeHandler.NAME, new SendMessageToNativeHandler());
        }
    }

    private void init() {

        // set webview settings
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setUseWideViewPort(true);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Called reflectively so the code still runs where the method no longer exists; any
        // failure is ignored.
        try { WebSettings.class.getMethod("setAppCacheEnabled", boolean.class).invoke(getSettings(), true); } catch (Throwable ignored) { } // removed in API 33
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && JSBridge.INSTANCE.getDEBUG()) {
            setWebContentsDebuggingEnabled(true);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        setHorizontalScrollBarEnabled(false);

        // BridgeTiny must exist before both clients, since each is built around it.
        bridgeTiny = new BridgeTiny(this);
        mClient = new BridgeWebViewClient(this, bridgeTiny);
        mChromeClient = new BridgeWebViewChromeClient(this, bridgeTiny);
        setWebScale(this, getSettings());
        // super is required: the overridden setWebViewClient only forwards to mClient's inner
        // client and would never install mClient itself.
        super.setWebViewClient(mClient);
        super.setWebChromeClient(mChromeClient);
        GsLogicEventHelper.listenFromNative(this);
        // The set is copied to a list so it can be walked by index.
        appendCommonUserAgent(new ArrayList<>(userAgentSet));
    }

    /**
     * Appends entries to the current user agent, separated by spaces, so each call adds to what is
     * already there. Example: agent "UA" and list ["a", "b"] give "UA a b". The string is set on
     * every loop pass, and the last pass writes the full result. A null or empty list changes
     * nothing, and any exception is swallowed.
     */
    public void appendCommonUserAgent(List<String> list) {
        try {
            if(list != null && !list.isEmpty()){
                StringBuilder ua = new StringBuilder();
                ua.append(getSettings().getUserAgentString()).append(" ");
                for (int i = 0; i < list.size(); i++) {
                    String userAgent = list.get(i);
                    ua.append(userAgent);
                    if (i < list.size() - 1) {
                        ua.append(" ");
                    }
                    getSettings().setUserAgentString(ua.toString());
                }
            }
        } catch (Throwable ignored) {

        }

    }

    /**
     * Outside clients are wrapped by mClient instead of replacing it, so bridge URL handling stays
     * in place; mClient is null until init has run.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        mClient.setWebViewClient(client);
    }

    public void setClientCallback(ClientCallback callback) {
        mClient.setWebViewClientCallback(callback);
    }

    /**
     * Only handlers extending DisposeJSBridgeHandler are disposed; the map itself is left as it
     * is.
     */
    public void disposeLocalMessageHandlers(){
        for (Map.Entry<String, JSBridgeHandler> entry : mLocalMessageHandlers.entrySet()) {
            JSBridgeHandler handler = entry.getValue();
            if(handler instanceof DisposeJSBridgeHandler){
                ((DisposeJSBridgeHandler)handler).dispose();
            }
        }
    }

    @Override
    public void destroy() {
        // Handlers are disposed and the listener removed before the WebView is torn down, and
        // BridgeTiny is freed last.
        disposeLocalMessageHandlers();
        GsEventEmitter.getInstance().off("nativeToWeb", this);
        super.destroy();
        bridgeTiny.freeMemory();

    }

    @Override
    public void addHandlerLocal(String handlerName, JSBridgeHandler bridgeHandler) {
        mLocalMessageHandlers.put(handlerName, bridgeHandler);
    }

    @Override
    public Map<String, JSBridgeHandler> getLocalMessageHandlers() {
        return mLocalMessageHandlers;
    }

    @Override
    public void evaluateJavascript(String script, Object resultCallback) {
        // Below KitKat the call is dropped and the callback never fires; resultCallback must be a
        // ValueCallback<String> or the cast throws.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            super.evaluateJavascript(script, (ValueCallback<String>)resultCallback);
        }
    }

    @Override
    public void callHandler(String handlerName, Object data, final OnBridgeCallback callBack) {
        bridgeTiny.callHandler(handlerName, data, callBack);
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found; returns null when the
     * chain ends without one.
     */
    private static Activity wrapActivity(Context context) {
        if (context instanceof Activity) return (Activity) context;
        if (context instanceof ContextWrapper)
            return wrapActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }
    private void setWebScale(WebView webView, WebSettings settings) {
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = wrapActivity(webView.getContext());
        // Without a live Activity, no zoom, text size or initial scale is applied at all.
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // High, extra-high and TV densities zoom FAR, low zooms CLOSE, and medium or any other
        // density uses MEDIUM.
        if (density == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_TV) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setTextZoom(100);
        } else {
            settings.setTextSize(WebSettings.TextSize.NORMAL);
        }

        try {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int width = windowManager.getDefaultDisplay().getWidth();
            // Width is the display width in pixels, and the first threshold exceeded wins; e.g.
            // width 480 is not over 520 but is over 450, so the scale is 140.
            if (width > 650) {
                webView.setInitialScale(190);
            } else if (width > 520) {
                webView.setInitialScale(160);
            } else if (width > 450) {
                webView.setInitialScale(140);
            } else if (width > 300) {
                webView.setInitialScale(120);
            } else {
                webView.setInitialScale(100);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onEvent(Object... args) {
        try {
            // Only the first event argument is sent and the page's reply is ignored; an empty args
            // array throws and is swallowed by the catch.
            callHandler("listenMessageFromNative", args[0], new OnBridgeCallback() {
                @Override
                public void onCallBack(String data) {

                }
            });
        } catch (Throwable ignored) {}
    }
}

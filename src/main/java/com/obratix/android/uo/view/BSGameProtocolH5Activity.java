/*
 * A full-screen WebView host for the protocol pages. startActivity carries the area and the page
 * kind as extras. onCreate loads the layout and view by resource name, installs JSBridge with the
 * area, then fetches the protocol settings on a background AsyncTask. The returned privacyUrl is
 * opened with a protocol_type parameter. When there is no URL, or the screen is already closing,
 * the activity finishes instead of loading.
 */
package com.obratix.android.uo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obratix.android.uo.ProtocolType;
import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;

import java.util.Locale;

/**
 * 协议H5页：向服务端取协议地址后打开，页面通过 JSBridge 回传同意、拒绝或跳过
 */
public class BSGameProtocolH5Activity extends Activity {
    private static final String EXTRA_AREA = "protocol_area";
    private static final String EXTRA_TYPE = "protocol_type";

    private WebView mWebView;

    /**
     * The kind is passed as its enum name and turned into the query value later.
     */
    public static void startActivity(Context context, int area, ProtocolType type) {
        Intent intent = new Intent(context, BSGameProtocolH5Activity.class);
        intent.putExtra(EXTRA_AREA, area);
        intent.putExtra(EXTRA_TYPE, type.name());
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "StaticFieldLeak"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "uo_protocol_h5"));
        mWebView = findViewById(ResourceUtil.getId(this, "wv_uo_protocol"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // When the area extra is missing, JSBridge receives 1.
        mWebView.addJavascriptInterface(new JSBridge(this, getIntent().getIntExtra(EXTRA_AREA, 1)), "JSBridge");
        final String type = getIntent().getStringExtra(EXTRA_TYPE);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // Runs off the main thread. Any exception, a null model or a null URL all end
                    // with null, and onPostExecute then closes the page.
                    ProtocolModel model = ObraTixProxyApi.getUserPrivacyProtocol(BSGameProtocolH5Activity.this);
                    return model == null ? null : model.getPrivacyUrl();
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String url) {
                // Finishing on an empty URL means the user never sees a blank page. The
                // isFinishing check stops loading into a screen that is already closing.
                if (TextUtils.isEmpty(url) || isFinishing()) {
                    finish();
                    return;
                }
                // The separator depends on an existing query: for a URL with "?" and
                // PRIVACY_PROTOCOL, it appends "&protocol_type=privacy_protocol". Locale.US keeps
                // the lowercasing independent of the device language.
                mWebView.loadUrl(url + (url.contains("?") ? "&" : "?") + "protocol_type=" + type.toLowerCase(Locale.US));
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the superclass call, which releases its resources
        // together with the activity.
        mWebView.destroy();
        super.onDestroy();
    }
}

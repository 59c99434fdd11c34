/*
 * Shows the risk-check page in a web view and sends its answer back to CommonRisk. onCreate
 * registers a finishWithJson bridge handler bound to this activity, looks up its layout and view
 * by name, and loads the URL from the intent. onCallBack checks the returned JSON, emits it under
 * CommonRisk.CALLBACK_RISK_RESULT and closes the activity.
 */
package com.base.commonRisk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.base.commonRisk.utils.TrackUtil;
import com.gs.events.GsEventEmitter;
import com.calvalio.webcontainer.BridgeHandlerController;
import com.calvalio.webcontainer.CommonWebView;
import com.calvalio.webcontainer.bridgehandler.FinishWithJsonJSBridge;
import com.calvalio.webcontainer.jsbridge.OnBridgeCallback;

import org.json.JSONObject;

public class RiskActivity extends Activity implements OnBridgeCallback {

    String riskUrl;
    private CommonWebView wv_gsc_risk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackUtil.trackData("risk",  "create", "custom", null);
        BridgeHandlerController.registerBridgeHandler("finishWithJson", new FinishWithJsonJSBridge(this));
        setContentView(getLayoutId(this, "gsc_activity_risk"));
        wv_gsc_risk = findViewById(getId(this, "wv_gsc_risk"));
        riskUrl = getIntent().getStringExtra("riskUrl");

        // onBackPressed does nothing here, so with no URL the activity stays open showing an
        // unloaded view.
        if (riskUrl == null || riskUrl.isEmpty()) {
            onBackPressed();
            return;
        }

        wv_gsc_risk.loadUrl(riskUrl);

    }

    /**
     * The back key cannot dismiss the check; the page must report through onCallBack, which calls
     * finish().
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Keeps the string only if it parses as a non-empty JSON object: "{\"a\":1}" passes, while
     * "{}", "[1]" and non-JSON text all become null.
     */
    private String validateData(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.length() > 0) {
                return json;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Override
    public void onCallBack(String json) {
        TrackUtil.trackData("risk",  "onCallBack", "custom", null);
        GsEventEmitter.getInstance().emit(CommonRisk.CALLBACK_RISK_RESULT, validateData(json));
        finish();
    }

    @Override
    protected void onDestroy() {
        TrackUtil.trackData("risk",  "destroy", "custom", null);
        super.onDestroy();
        // The web view is detached from its clients, blanked, removed from its parent and only
        // then destroyed. Any exception during this teardown is swallowed so it cannot crash
        // onDestroy.
        try {
            if (wv_gsc_risk != null) {
                wv_gsc_risk.setWebViewClient(null);
                wv_gsc_risk.setWebChromeClient(null);
                wv_gsc_risk.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                wv_gsc_risk.clearHistory();

                ((ViewGroup) wv_gsc_risk.getParent()).removeView(wv_gsc_risk);
                wv_gsc_risk.destroy();
            }
        } catch (Throwable ignore) {
        }
    }

    public int getLayoutId(Context context, String resName) {
        if (context != null)
            return context.getResources().getIdentifier(resName, "layout",
                    context.getPackageName());
        return 0;
    }

    public int getId(Context context, String resName) {
        if (context != null)
            return context.getResources().getIdentifier(resName, "id",
                    context.getPackageName());
        return 0;
    }

}

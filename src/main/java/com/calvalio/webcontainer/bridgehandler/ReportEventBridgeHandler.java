/*
 * Bridge handler that reads an event description as JSON from the page and passes its fields to a
 * custom event report. It answers the page with a status JSON string: "0" on success, "-1" on
 * empty or malformed input.
 */
package com.calvalio.webcontainer.bridgehandler;

import android.content.Context;
import android.text.TextUtils;

import com.base.baseconnnect.BaseSDKConnectManager;
import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportEventBridgeHandler extends JSBridgeHandler {

    @Override
    public void handler(Context context, String arg, JSCallBackFunction callBack) {
        // Null or empty input gets the same error reply as a parse failure, and nothing is
        // reported.
        if (TextUtils.isEmpty(arg)) {
            callBack.onCallBack("{\"status\":\"-1\",\"msg\":\"report event error\"}");
            return;
        }
        try {
            JSONObject params = new JSONObject(arg);
            // getString and getJSONObject throw JSONException when a key is missing, so all five
            // keys are required; a missing one gives the error reply and no report.
            String page_name = params.getString("page_name");
            String event_id = params.getString("event_id");
            String model_name = params.getString("model_name");
            String log_level = params.getString("log_level");
            JSONObject extra = params.getJSONObject("extra");
            // String.valueOf turns extra back into JSON text, which Gson then reads as a raw Map.
            Map<String, String> extraMap = new Gson().fromJson(String.valueOf(extra), Map.class);
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, page_name, event_id, model_name, log_level, extraMap);
            callBack.onCallBack("{\"status\":\"0\",\"msg\":\"report event success\"}");
        } catch (JSONException e) {
            callBack.onCallBack("{\"status\":\"-1\",\"msg\":\"report event error\"}");
            e.printStackTrace();
        }
    }
}

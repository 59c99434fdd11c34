/*
 * Passes a page's custom analytics event to Track.reportCustomEvent, always with realTime set to
 * true. It replies "0" on success and "-1" on empty input or any exception.
 */
package com.obratix.android.uo.jsbridge;

import android.content.Context;
import android.text.TextUtils;

import com.base.trackingdata.Track;
import com.obratix.android.uo.utils.LogUtils;
import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class ReportEventBridgeHandler extends JSBridgeHandler {
    @Override
    public void handler(Context context, String data, JSCallBackFunction function) {
        LogUtils.i("3317:ReportEventBridgeHandler_data="+data);
        if (TextUtils.isEmpty(data)) {
            function.onCallBack("{\"status\":\"-1\",\"msg\":\"report event failed\"}");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // page_name and event_id are required: getString throws if either is missing, and the
            // reply is "-1". The other three fields fall back to empty strings.
            String page_name = jsonObject.getString("page_name");
            String event_id = jsonObject.getString("event_id");
            String model_name = jsonObject.optString("model_name","");
            String log_level = jsonObject.optString("log_level");
            String extra = jsonObject.optString("extra");
            Map<String,String> map = null;
            // extra is itself a JSON object string. When it is absent or empty, the map stays null
            // and is passed to Track as null.
            if (!TextUtils.isEmpty(extra)) {
                map = new Gson().fromJson(extra,Map.class);
            }
            // Any parse error in extra throws before this call is reached, so nothing is reported
            // and the reply is "-1".
            Track.getInstance().reportCustomEvent(true, page_name, event_id, model_name, log_level, map);

            function.onCallBack("{\"status\":\"0\",\"msg\":\"report event success\"}");
        } catch (Exception e) {
            e.printStackTrace();
            function.onCallBack("{\"status\":\"-1\",\"msg\":\"report event failed\"}");
        }
    }
}

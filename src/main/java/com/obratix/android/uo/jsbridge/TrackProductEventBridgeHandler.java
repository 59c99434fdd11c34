/*
 * Passes a page's product event to Track.reportProductEvent. Unlike ReportEventBridgeHandler,
 * page_name and event_id are optional and default to empty strings, and there is no real-time
 * flag, model name or log level.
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

public class TrackProductEventBridgeHandler extends JSBridgeHandler {


    @Override
    public void handler(Context context, String data, JSCallBackFunction function) {
        LogUtils.i("3317:TrackProductEventBridgeHandler_data=" + data);
        // Empty data returns without calling the callback at all, so the page gets no reply in
        // this case.
        if (TextUtils.isEmpty(data)) return;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String page_name = jsonObject.optString("page_name","");
            String event_id = jsonObject.optString("event_id","");
            String extra = jsonObject.optString("extra");
            // Stays null when extra is absent or empty, and is passed to Track as null.
            Map<String, String> map = null;
            if (!TextUtils.isEmpty(extra)) {
                map = new Gson().fromJson(extra, Map.class);
            }
            Track.getInstance().reportProductEvent(page_name,event_id,map);
            // "0" is sent once the report call returns. Any parse failure, including malformed
            // extra, skips the report and replies "-1".
            function.onCallBack("{\"status\":\"0\",\"msg\":\"report event success\"}");

        } catch (Exception e) {
            e.printStackTrace();
            function.onCallBack("{\"status\":\"-1\",\"msg\":\"report event failed\"}");
        }
    }

}

/*
 * Answers the page's device-info bridge call with one JSON object: OS name, SDK level, appid,
 * network type, brand and model, and buvid. The incoming data is only logged.
 */
package com.obratix.android.uo.jsbridge;

import android.content.Context;
import android.os.Build;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.utils.LogUtils;
import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;

import org.json.JSONObject;

public class GetDeviceInfoHandler extends JSBridgeHandler {

    @Override
    public void handler(Context context,String data, JSCallBackFunction function) {
        LogUtils.i("3317:GetDeviceInfoHandler.data="+data);
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("os_name", "Android");
            // The empty-string prefix stores the SDK level as a string, for example "30" rather
            // than 30.
            jsonObject.put("os_version", "" + Build.VERSION.SDK_INT);
            jsonObject.put("appid", BSGameInfo.getInstance().appId);
            // Network type is read as REAL_TIME, while the buvid below uses the CACHE value.
            jsonObject.put("network_type", DeviceUtil.getInstance(context).getNetworkType(ValueType.REAL_TIME));
            // Joined with an underscore, for example a brand "X" and model "Y" give "X_Y".
            jsonObject.put("brand",  Build.BRAND+"_"+Build.MODEL);
            jsonObject.put("buvid", DeviceUtil.getInstance(context).getBuvidV2(ValueType.CACHE));

            function.onCallBack(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

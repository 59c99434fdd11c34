/*
 * Stores a string by key in the same preferences file the read handler uses and replies with
 * success; bad JSON or a missing key field gets the error reply.
 */
package com.calvalio.webcontainer.jsbridge;

import android.content.Context;

import org.json.JSONObject;

/**
 * 页面写入键值：{"key":"k","value":"v"}，存在本地（文件 KVReadBridgeHandler.SP_NAME）
 */
public class KVWriteBridgeHandler extends JSBridgeHandler {

    @Override
    public void handler(Context context, String arg, JSCallBackFunction callBack) {
        try {
            JSONObject json = new JSONObject(arg);
            context.getSharedPreferences(KVReadBridgeHandler.SP_NAME, Context.MODE_PRIVATE).edit()
                    .putString(json.getString("key"), json.optString("value")).apply();
            callBack.onCallBack("{\"status\":\"0\",\"msg\":\"success\"}");
        } catch (Throwable e) {
            callBack.onCallBack("{\"status\":\"-1\",\"msg\":\"kvWrite error\"}");
        }
    }
}

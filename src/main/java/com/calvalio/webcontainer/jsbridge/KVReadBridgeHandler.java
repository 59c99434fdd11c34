/*
 * Reads a string by key from a private SharedPreferences file and replies with it; any failure,
 * such as bad JSON or a missing key field, gets the error reply instead.
 */
package com.calvalio.webcontainer.jsbridge;

import android.content.Context;

import org.json.JSONObject;

/**
 * 页面读取键值：{"key":"k"}，回复 {"status":"0","msg":"success","value":"v"}（没有时 value 为空）
 */
public class KVReadBridgeHandler extends JSBridgeHandler {
    static final String SP_NAME = "gsc_web_container_kv";

    @Override
    public void handler(Context context, String arg, JSCallBackFunction callBack) {
        try {
            String key = new JSONObject(arg).getString("key");
            JSONObject result = new JSONObject();
            result.put("status", "0");
            result.put("msg", "success");
            // An absent key yields empty text, while a key that holds a non-string value throws
            // and gets the error reply.
            result.put("value", context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, ""));
            callBack.onCallBack(result.toString());
        } catch (Throwable e) {
            callBack.onCallBack("{\"status\":\"-1\",\"msg\":\"kvRead error\"}");
        }
    }
}

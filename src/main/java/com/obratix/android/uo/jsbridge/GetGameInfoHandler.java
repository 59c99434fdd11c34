/*
 * Answers the page's game-info bridge call with identifiers from BSGameInfo plus the SDK type and
 * version. Unlike BusinessInfoInternal.getGameInfo, it uses the key cp_id instead of cpid and
 * omits app_name, package_name and app_ver.
 */
package com.obratix.android.uo.jsbridge;

import android.content.Context;

import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.utils.LogUtils;
import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;

import org.json.JSONObject;

public class GetGameInfoHandler extends JSBridgeHandler {

    @Override
    public void handler(Context context, String data, JSCallBackFunction function) {
        LogUtils.i("3317:GetGameInfoHandler.data="+data);
        try {
            JSONObject jsonObject = new JSONObject();

            // The singleton is fetched once, so every field comes from the same instance.
            BSGameInfo bsGameInfo = BSGameInfo.getInstance();

            jsonObject.put("sdk_type", "4");

            jsonObject.put("sdk_ver", Constants.SDK_VER);

            jsonObject.put("channelid",bsGameInfo.channelId);  //渠道id
            jsonObject.put("cp_id",bsGameInfo.cpId);
            jsonObject.put("appid",bsGameInfo.appId);
            jsonObject.put("serverid",bsGameInfo.serverId);
            jsonObject.put("channel_cpid",bsGameInfo.channelCpId);
            jsonObject.put("channel_appid",bsGameInfo.channelAppId);
            jsonObject.put("channel_serverid",bsGameInfo.channelServerId);

            function.onCallBack(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

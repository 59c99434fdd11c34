/*
 * Builds the three JSON strings that OpenWebContainerBridgeHandler gives the web container through
 * its BusinessInfo getters: device info, game info and user info. Device and game info are put
 * together by string concatenation from DeviceUtil and the BSGameInfo singleton. User info reads
 * the session and player objects passed in. All members are static and keep no state, so every
 * call reads the values current at that moment.
 */
package com.obratix.android.uo.jsbridge;

import android.content.Context;
import android.content.res.Resources;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.shell.model.UserExtData;
import com.obratix.android.uo.utils.CommonUtils;
import com.obratix.android.uo.utils.DensityUtil;

import org.json.JSONObject;

public class BusinessInfoInternal {

    /**
     * The buvid and the status bar height are placed between literal quotes. The height therefore
     * arrives as a JSON string, such as "statusBarHeight": "63", not as a number.
     */
    public static String getDeviceInfo(Context context) {
        return "{\"os_name\":\"Android\",\"buvid\": \"" + DeviceUtil.getInstance(context).getBuvidV2(ValueType.CACHE) + "\",\"statusBarHeight\": \"" + getStatusBarHeight() + "\"}";
    }

    /**
     * Tries three sources in turn: the system dimension, then a density-based value, then a fixed
     * number.
     */
    private static int getStatusBarHeight() {
        try {
            Resources resources = Resources.getSystem();
            // getIdentifier returns 0 when the name is missing. getDimensionPixelSize(0) then
            // throws Resources.NotFoundException, which sends control to the fallback.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            try {
                // Second tier: 48 dp converted to pixels using the application's density.
                return DensityUtil.dip2px(CommonUtils.getApplication(), 48);
            } catch (Exception ex) {
                // Last tier, reached if even the application lookup throws: a fixed 108.
                return 108;
            }
        }
    }

    /**
     * Values are read from BSGameInfo each time the method is called. sdk_type and app_ver are
     * fixed literals.
     */
    public static String getGameInfo(Context context) {
        return "{\"sdk_type\":\""+ "4"+"\"," +
                "\"sdk_ver\":\""+Constants.SDK_VER+"\"," +
                "\"channelid\": \"" + BSGameInfo.getInstance().channelId + "\"," +
                "\"cpid\": \"" + BSGameInfo.getInstance().cpId + "\"," +
                "\"appid\": \"" + BSGameInfo.getInstance().appId + "\"," +
                "\"app_name\": \"" + BSGameInfo.getInstance().appName + "\"," +
                "\"package_name\": \"" + DeviceUtil.getInstance(context).getAppPackageName(ValueType.CACHE) + "\"," +
                "\"serverid\": \"" + BSGameInfo.getInstance().serverId + "\"," +
                "\"app_ver\": \"" + "1.0.0"+ "\"," +
                "\"channel_cpid\":\""+BSGameInfo.getInstance().channelCpId+"\"," +
                "\"channel_appid\":\""+BSGameInfo.getInstance().channelAppId+"\"," +
                "\"channel_serverid\":\""+BSGameInfo.getInstance().channelServerId+"\"}";
    }

    /**
     * A null user or player leaves its fields as empty strings, and role_level is always empty.
     * Each value goes through JSONObject.quote, which adds the surrounding quotes and escapes the
     * content, so a role name containing quotes still gives valid JSON.
     */
    public static String getUserInfo(UserParam user, UserExtData curPlayer) {
        String token = "";
        String uid   = "";
        String roleName = "";
        String serverId = "";
        String cpName = "";
        if (user != null) {
            uid = user.uid;
            token = user.accessToken;
        }
        if (curPlayer!=null){
            if (curPlayer.roleInfo!=null){
                roleName = curPlayer.roleInfo.name;
            }
            if (curPlayer.serverInfo!=null){
                cpName = curPlayer.serverInfo.cpName;
                // serverInfo.cpId is sent under the key cp_id, and cpName under cp_name.
                serverId = curPlayer.serverInfo.cpId;
            }
        }
        return "{\"token\":"+JSONObject.quote(token)+",\"role_name\": "+JSONObject.quote(roleName)+",\"role_level\": \""+""+"\",\"cp_id\": "+JSONObject.quote(serverId)+",\"cp_name\": "+JSONObject.quote(cpName)+",\"uid\": "+JSONObject.quote(uid)+"}";
    }

}

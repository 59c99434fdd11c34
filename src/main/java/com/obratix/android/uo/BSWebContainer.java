/*
 * Keeps one shared holder of the current user, user extension data and user params, and opens web
 * containers that read them. Callers fill that state through the setters and syncUserParam before
 * or while a container is open. openWebContainer hands the container a fresh BSWebContainerInfo.
 * The container then pulls user, game and device JSON strings from its getters, which read the
 * holder's fields at call time rather than copying them when the container opens.
 */
package com.obratix.android.uo;

import android.content.Context;
import android.os.Build;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.shell.model.UserExtData;
import com.obratix.android.uo.utils.LogUtils;
import com.calvalio.webcontainer.BusinessInfo;
import com.calvalio.webcontainer.outer.WebContainer;
import com.calvalio.webcontainer.outer.WebContainerListener;
import com.jalnovel.android.main.shell.model.User;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BSWebContainer {
    /**
     * Must stay volatile so the double-checked locking in getInstance never lets another thread
     * see a half-built instance.
     */
    private volatile static BSWebContainer instance;
    private UserParam mUserParam;
    private UserExtData mUserExt;
    private User mUser;

    private BSWebContainer() {
    }

    /**
     * The first null check skips locking once the instance exists, and the second, inside the
     * lock, stops two racing threads from each creating one.
     */
    public static BSWebContainer getInstance() {
        if (instance == null) {
            synchronized (BSWebContainer.class) {
                if (instance == null) {
                    instance = new BSWebContainer();
                }
            }
        }
        return instance;
    }

    /**
     * The value is not copied at open time, so a later call changes what getUserInfo returns to an
     * already open container.
     */
    protected void setUserExtData(UserExtData userExt) {
        mUserExt = userExt;
    }

    protected void setUser(User user) {
        mUser = user;
    }


    /**
     * This value is passed to ObraTixProxyApi.getLoginParams each time getUserInfo runs.
     */
    public void syncUserParam(UserParam userParam) {
        LogUtils.d("同步用户信息");
        mUserParam = userParam;
    }

    /**
     * Any exception thrown by WebContainer.openWebContainer reaches the caller, and each call
     * builds its own info object around the given context.
     */
    public void openWebContainer(Context context, String url, boolean isFullScreen, BSWebContainerListener listener) throws Exception {
        WebContainer.openWebContainer(url, isFullScreen,
                new BSWebContainerInfo(context), listener);
    }

    /**
     * Being a non-static inner class, it reads mUser, mUserExt and mUserParam from the singleton
     * on every getter call.
     */
    public class BSWebContainerInfo extends BusinessInfo {
        private Context mContext;


        public BSWebContainerInfo(Context context) {
            mContext = context;
        }

        @Override
        public String getUserInfo() {
            // The superclass result is discarded, and the JSON below is returned instead.
            super.getUserInfo();
            JSONObject jsonObject = new JSONObject();
            try {
                if (mUser != null) {
                    jsonObject.put("token", mUser.channelToken);
                }
                // The cp keys sit inside the roleInfo check, so a serverInfo with no roleInfo adds
                // no cp_id or cp_name.
                if (mUserExt != null && mUserExt.roleInfo != null) {
                    jsonObject.put("role_name", mUserExt.roleInfo.name);
                    // Concatenating with an empty string makes the level a JSON string, so a level
                    // of 12 is sent as "12" and not as a number.
                    jsonObject.put("role_level", "" + mUserExt.roleInfo.level);
                    if (mUserExt.serverInfo != null) {
                        jsonObject.put("cp_id", mUserExt.serverInfo.cpId);
                        jsonObject.put("cp_name", mUserExt.serverInfo.cpName);
                    }
                }
                if (mUser != null) {
                    jsonObject.put("uid", mUser.uid);
                    jsonObject.put("channel_uid", mUser.channelUid);
                }
                // Pairs (a,1) and (b,2) become ext_info "{\"a\":\"1\",\"b\":\"2\"}", a string
                // holding JSON. Null entries are skipped, and a repeated name keeps its last
                // value.
                List<BasicNameValuePair> loginParam = ObraTixProxyApi.getLoginParams(mContext, mUserParam);
                if (loginParam != null) {
                    JSONObject extJsonObj = new JSONObject();
                    for (int i = 0; i < loginParam.size(); i++) {
                        if (null != loginParam.get(i))
                            extJsonObj.put(loginParam.get(i).getName(), loginParam.get(i).getValue());
                    }
                    LogUtils.d("BSWebContainer", extJsonObj.toString());
                    jsonObject.put("ext_info", extJsonObj.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @Override
        public String getGameInfo() {
            super.getGameInfo();
            JSONObject jsonObject = new JSONObject();
            BSGameInfo gameInfo = BSGameInfo.getInstance();
            try {
                jsonObject.put("sdk_type", "4");
                jsonObject.put("sdk_ver", Constants.SDK_VER);
                jsonObject.put("channelid", gameInfo.channelId);
                jsonObject.put("cp_id", gameInfo.cpId);
                jsonObject.put("appid", gameInfo.appId);
                jsonObject.put("serverid", gameInfo.serverId);
                jsonObject.put("channel_cpid", gameInfo.channelCpId);
                jsonObject.put("channel_appid", gameInfo.channelAppId);
                jsonObject.put("channel_serverid", gameInfo.channelServerId);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @Override
        public String getDeviceInfo() {
            super.getDeviceInfo();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("os_name", "Android");
                // Sends the API level, not the release name, so API 33 becomes "33".
                jsonObject.put("os_version", "" + android.os.Build.VERSION.SDK_INT);
                jsonObject.put("appid", BSGameInfo.getInstance().appId);
                // The network type is read live, while the id below comes from the cached value.
                jsonObject.put("network_type", DeviceUtil.getInstance(mContext).getNetworkType(ValueType.REAL_TIME));
                jsonObject.put("brand", Build.BRAND + "_" + Build.MODEL);
                jsonObject.put("buvid", DeviceUtil.getInstance(mContext).getBuvidV2(ValueType.CACHE));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }

    /**
     * Adds no methods, so any WebContainerListener behaviour applies unchanged.
     */
    public interface BSWebContainerListener extends WebContainerListener {

    }
}

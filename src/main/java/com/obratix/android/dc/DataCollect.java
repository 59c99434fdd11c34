/*
 * Puts the data SDK's Main behind a process-wide singleton that the game drives through
 * ILifeCycle. An init call (dCInit or dCInitV2) comes first. It clears stored keys left from a
 * previous run and prepares the device ID store. It then builds a PreDefined context that exposes
 * Config values and the stored IDs, and creates the Main that start, appOnline, appOffline, stop
 * and appDestroy forward to. The online and offline calls also copy the current timer index into
 * BaseContext. Each forwarding call catches and logs its own exceptions, so a collection failure
 * does not reach the game.
 */
package com.obratix.android.dc;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.data.sdk.Main;
import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.BaseContext;
import com.android.data.sdk.domain.interfaces.ILifeCycle;
import com.android.data.sdk.domain.model.DataParamsModel;
import com.android.data.sdk.domain.model.DataUpModel;
import com.android.data.sdk.utils.CommonTools;
import com.android.data.sdk.utils.LogUtils;
import com.obratix.android.dc.buvid.BiliIds;
import com.obratix.android.dc.buvid.SPUtils;
import com.obratix.android.dc.buvid.file.EnvironmentManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataCollect implements ILifeCycle {
    private static DataCollect instance;
    /**
     * Replaced by every init call, together with dataParamsModel.
     */
    public ExitCallbackListener mExitListener;
    public DataParamsModel dataParamsModel;
    private Main main;

    /**
     * Creates the instance lazily, with a double check under the class lock. After appDestroy
     * clears it, the next call builds a new object that has no main, listener or parameters until
     * init runs again.
     */
    public static DataCollect getInstance() {
        if (instance == null) {
            synchronized (DataCollect.class) {
                if (instance == null) {
                    synchronized (DataCollect.class) {
                        instance = new DataCollect();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Builds the PreDefined that Main is constructed with. Each getter reads its Config field when
     * called, not when the context is created.
     */
    private PreDefined newContext(final Activity activity) {
        return new PreDefined() {
            @Override
            public String[] getDefaultHttpList() {
                return Config.HTTP_LIST;
            }

            @Override
            public String[] getDefaultHttpsList() {
                return Config.HTTPS_LIST;
            }

            @Override
            public String[] getDefaultFreeHttpList() {
                return Config.GAMESDK_FREE_DATA_URL;
            }

            @Override
            public String[] getDefaultFreeHttpsList() {
                return Config.GAMESDK_FREE_DATA_SECURE_URL;
            }

            @Override
            public String getCDNUrl() {
                return Config.CDN_URL;
            }

            @Override
            public String getSdkVersion() {
                return Config.SDK_VERSION;
            }

            @Override
            public int getEnv() {
                return Config.CURRENT_ENV;
            }

            @Override
            public long getIntervalTime() {
                return Config.INTERVAL_TIME;
            }

            @Override
            public long getMinimumIntervalTime() {
                return Config.MINIMUM_INTERVAL_TIME;
            }

            @Override
            public Class<?> getServiceClass() {
                return Config.SERVICE_CLASS;
            }

            @Override
            public Class<?> getActivity1Class() {
                return Config.ACTIVITY1_CLASS;
            }

            // Empty body, so nothing is added to hasPermission here.
            @Override
            public void getDeviceInfoWithPermission(TelephonyManager telephonyMgr, JSONObject hasPermission) {

            }

            @Override
            public String getOldBuvid() {
                // Any failure while reading the stored IDs gives an empty string instead of an
                // exception, including a null result from SPUtils.getBuvid.
                String oldBuvid = "";
                try {
                    oldBuvid = SPUtils.getBuvid(activity).oldBuvid;
                } catch (Throwable t) {
                    //do nothing
                }
                return oldBuvid;
            }

            @Override
            public String getCurBuvid() {
                String curBuvid = "";
                try {
                    curBuvid = SPUtils.getBuvid(activity).curBuvid;
                } catch (Throwable t) {
                    //do nothing
                }
                return curBuvid;
            }

            @Override
            public Map<String, Object> getStaticData() {
                // Builds a new map on every call, holding the three Config defaults under fixed
                // keys.
                Map<String, Object> staticData = new HashMap<>();
                staticData.put("DEFAULT_RELATIVE_APPS", Config.DEFAULT_RELATIVE_APPS);
                staticData.put("GAME_INFO_URL", Config.GAME_INFO_URL);
                staticData.put("GAME_INFO_URL_NET", Config.GAME_INFO_URL_NET);
                return staticData;
            }

        };
    }

    /**
     * Shared body of both init variants: isStart true calls Main.dCInit and false calls
     * Main.dCInitV2.
     */
    private void dCInitP(Activity activity, DataParamsModel dataParamsModel, String appKey, boolean isStart) {
        // Errors while removing these stored keys are swallowed, so initialisation still goes
        // ahead.
        try {
            SPUtils.remove(activity, "onExit");
            SPUtils.remove(activity, "u3dTag");

            SPUtils.remove(activity, "dc_view");
            SPUtils.remove(activity, "dc_action");
            SPUtils.remove(activity, "dc_type");
        } catch (Throwable t) {
        }
        try {

            // Order matters: initialize loads the external storage cache and sets the context that
            // initBuvid then uses to write the ID into preferences.
            BiliIds.initialize(activity);
            EnvironmentManager.getInstance().initBuvid();
            PreDefined context = newContext(activity);
            // Channel ID rule: a meta-data value under Config.UO_META_CHANNEL_ID_NAME wins and
            // sets log type 2. If it is absent or cannot be read, a channel ID that is already set
            // is kept; otherwise Main's default lookup runs.
            Main newMain = new Main(context) {
                @Override
                protected void readChannelId(final Activity activity, DataUpModel dataUpModel) {
                    try {
                        //优先取自定义字段
                        Object channelId = CommonTools.getInstance().readApplicationMeta(activity, Config.UO_META_CHANNEL_ID_NAME);
                        if (channelId != null) {
                            dataUpModel.setChannel_id(String.valueOf(channelId));
                            dataUpModel.setSdk_log_type(2);
                        }
                    } catch (Throwable e) {
                        if(!TextUtils.isEmpty(dataUpModel.getChannel_id())){
                            return ;
                        }
                    }
                    //为空的话就用默认的
                    if (!TextUtils.isEmpty(dataUpModel.getChannel_id())) {
                        return;
                    }
                    super.readChannelId(activity,dataUpModel);
                }
            };
            // Assigned before the init call, so the lifecycle methods still reach this Main even
            // if its init throws.
            this.main = newMain;
            if (isStart) {
                main.dCInit(activity, dataParamsModel,appKey);
            } else {
                main.dCInitV2(activity, dataParamsModel,appKey);
            }
        } catch (Exception e) {
            //出错不要影响sdk其他功能
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Stores the listener and parameters, then initialises through Main.dCInit.
     */
    public void dCInit(Activity activity, DataParamsModel dataParamsModel, String appKey, ExitCallbackListener callbackListener) {
        //动态注册下线监听
        this.mExitListener = callbackListener;
        this.dataParamsModel = dataParamsModel;
        dCInitP(activity, dataParamsModel, appKey,true);
    }

    /**
     * Same as dCInit, but initialises through Main.dCInitV2.
     */
    public void dCInitV2(Activity activity, DataParamsModel dataParamsModel, String appKey, ExitCallbackListener callbackListener) {
        //动态注册下线监听
        this.mExitListener = callbackListener;
        this.dataParamsModel = dataParamsModel;
        dCInitP(activity, dataParamsModel, appKey,false);
    }

    public void start(Activity activity) {
        try {
            main.startHeartBeat(activity);
        } catch (Exception e) {
            //出错不要影响sdk其他功能
            LogUtils.printExceptionStackTrace(e);
        }
    }

    @Override
    public void appOnline(Activity activity) {
        try {
            // The online index is updated only if main.appOnline returns normally.
            main.appOnline(activity);
            //上线时设置序号
            BaseContext.getInstance().setOnlineIndex(BaseContext.getInstance().getTimerIndex());
        } catch (Exception e) {
            //出错不要影响sdk其他功能
            LogUtils.printExceptionStackTrace(e);
        }
    }

    @Override
    public void appOffline(Activity activity) {
        try {
            // The offline index is updated only if main.appOffline returns normally.
            main.appOffline(activity);
            //下线时设置序号
            BaseContext.getInstance().setOfflineIndex(BaseContext.getInstance().getTimerIndex());
        } catch (Exception e) {
            //出错不要影响sdk其他功能
            LogUtils.printExceptionStackTrace(e);
        }
    }

    @Override
    public void appDestroy(Activity activity) {
        try {
            // BaseContext is cleared first. The singleton is released only when main.appDestroy
            // returns without an exception.
            BaseContext.getInstance().clear();

            main.appDestroy(activity);
            //服务停止后置为空
            destroy();

        } catch (Exception e) {
            //出错不要影响sdk其他功能
            LogUtils.printExceptionStackTrace(e);
        }
    }

    @Override
    public void stop(Activity activity) {
        try {
            // Unlike appDestroy, stop keeps the singleton and its Main.
            BaseContext.getInstance().clear();
            main.stop(activity);
        } catch (Exception e) {
            //出错不要影响sdk其他功能
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Only drops the static reference; the released object keeps its fields.
     */
    private synchronized void destroy(){
        instance = null;
    }
}

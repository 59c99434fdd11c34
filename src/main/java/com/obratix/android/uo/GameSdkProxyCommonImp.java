/*
 * Wraps one AbsGameSdk and forwards nearly every call to it, adding extra steps around init,
 * login, logout, role data, resume and pause. init runs the config, activation and protocol
 * requests on a single worker thread, and only afterwards starts the channel init on the main
 * thread. The wrapped user listener starts DataCollect on login and stops it on logout, and the
 * shared mDataCollectStarted flag decides whether onResume and onPause report online and offline.
 * Cloud-archive calls skip the channel and go through ToJalnoVel, which converts results for the
 * game's JalnoVelListener.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.data.sdk.api.NetworkAPI;
import com.android.data.sdk.domain.interfaces.XSignalCallback;
import com.android.data.sdk.domain.model.DataParamsModel;
import com.base.commonlib.bridge.LocationManagerCallback;
import com.base.commonlib.device.DeviceUtil;
import com.base.trackingdata.Track;
import com.calvalio.base.sm.GscDeviceEventManager;
import com.calvalio.webcontainer.BridgeHandlerController;
import com.jalnovel.android.baselib.callback.JalnoVelListener;
import com.jalnovel.android.baselib.model.JalnoVelError;
import com.jalnovel.android.main.shell.model.ChannelInfo;
import com.jalnovel.android.main.shell.model.OrderInfo;
import com.obratix.android.dc.DataCollect;
import com.obratix.android.uo.api.BSUploadDeviceInfoTask;
import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.CommonListener;
import com.obratix.android.uo.callback.OaidListener;
import com.obratix.android.uo.jsbridge.GetDeviceInfoHandler;
import com.obratix.android.uo.jsbridge.GetGameInfoHandler;
import com.obratix.android.uo.jsbridge.OpenWebContainerBridgeHandler;
import com.obratix.android.uo.jsbridge.ReportEventBridgeHandler;
import com.obratix.android.uo.jsbridge.TrackProductEventBridgeHandler;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.push.PushCallBack;
import com.obratix.android.uo.push.UOPushHelper;
import com.obratix.android.uo.shell.callback.ExiterListener;
import com.obratix.android.uo.shell.callback.InitListener;
import com.obratix.android.uo.shell.callback.OrderListListener;
import com.obratix.android.uo.shell.callback.PayListener;
import com.obratix.android.uo.shell.callback.UserInfoListener;
import com.obratix.android.uo.shell.callback.UserStatusListener;
import com.obratix.android.uo.shell.model.ObraTixError;
import com.obratix.android.uo.shell.model.UserExtData;
import com.obratix.android.uo.utils.CloudStorageUtil;
import com.obratix.android.uo.utils.CommonUtils;
import com.obratix.android.uo.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 核心：包装渠道实现（AbsGameSdk），在其上接入配置与激活、埋点、推送、云存档、数据采集、
 * Web 容器桥与屏幕监控。每个进程一个实例，三个外观类各自的适配器共用它。
 */
public class GameSdkProxyCommonImp {
    /**
     * Created by the first getInstance call and kept for the rest of the process.
     */
    private static GameSdkProxyCommonImp sInstance;

    /**
     * Channel implementation fixed at construction; every forwarding method delegates to it.
     */
    private final AbsGameSdk sdk;
    /**
     * A single background thread, so the requests of repeated init calls run one after another and
     * never in parallel.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler that hands the channel init back to the UI thread once the worker is
     * done.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * True only after startDataCollect has run to the end; it decides whether onResume, onPause
     * and stopDataCollect touch DataCollect.
     */
    private boolean mDataCollectStarted;

    private GameSdkProxyCommonImp(AbsGameSdk sdk) {
        this.sdk = sdk;
    }

    /**
     * The sdk argument matters only on the first call; every later call returns the existing
     * instance and ignores the sdk it passes, null included.
     */
    public static synchronized GameSdkProxyCommonImp getInstance(AbsGameSdk sdk) {
        if (sInstance == null) {
            sInstance = new GameSdkProxyCommonImp(sdk);
        }
        return sInstance;
    }

    // ---------------- 应用启动 ----------------

    public void attachBaseContext(Context context) {
        sdk.attachBaseContext(context);
    }

    public void onApplicationCreated(Application application) {
        // CommonUtils is set up before the channel's own onApplicationCreated runs;
        // startDataCollect later reads the current activity from it.
        CommonUtils.init(application);
        sdk.onApplicationCreated(application);
    }

    /** 应用启动后接入埋点、推送、Web 容器桥与屏幕监控 */
    public void applicationAttach(Application application) {
        // Tracking is initialized with a UOTrackBaseInfo built from the application, before push
        // and the bridge handlers.
        Track.getInstance(application).init(application, new UOTrackBaseInfo(application));
        UOPushHelper.getInstance().initPush(application);
        // Handlers are keyed by these exact strings, and only the openWebContainer handler
        // receives the channel sdk.
        BridgeHandlerController.registerBridgeHandler("getDeviceInfo", new GetDeviceInfoHandler());
        BridgeHandlerController.registerBridgeHandler("getGameInfo", new GetGameInfoHandler());
        BridgeHandlerController.registerBridgeHandler("openWebContainer", new OpenWebContainerBridgeHandler(sdk));
        BridgeHandlerController.registerBridgeHandler("reportEvent", new ReportEventBridgeHandler());
        BridgeHandlerController.registerBridgeHandler("trackProductEvent", new TrackProductEventBridgeHandler());
        // Initializes the manager that triggerScreenMonitor and the hookCallback in onCreate use
        // later.
        GscDeviceEventManager.init(application);
    }

    // ---------------- 初始化、登录、账号 ----------------

    /**
     * 取 OAID，拉取热配置（埋点开关）与配置、激活并上报设备信息、取协议配置（推送授权弹窗开关），然后初始化渠道；
     * 渠道初始化成功后按需弹出推送授权，再回调游戏。
     */
    public void init(final Activity activity, final InitListener listener) {
        // Hands the activity to the channel before any other step.
        sdk.setContext(activity);
        // init goes on without waiting for the OAID; this callback only logs the time taken, and
        // BSGameInfo gets the value through getOaid.
        getOaid((oaid, costTime) -> LogUtils.i("oaid ready, " + costTime + " ms"));
        BSGameInfo info = BSGameInfo.getInstance();
        // Cloud storage is set up on the calling thread from BSGameInfo, before any worker request
        // runs.
        CloudStorageUtil.init(activity, info.appId, info.jalnoVelVersion, info.channelId);
        // The hot-config call runs on the calling thread, outside the worker queue.
        ObraTixProxyHelper.getUoSdkHotConfig(activity);
        mWorker.execute(() -> {
            // All four requests share one try block, so an exception in any of them skips the
            // rest, yet the channel init below still runs.
            try {
                ObraTixProxyApi.getUoSdkConfig(activity);
                ObraTixProxyApi.doLogActivate(activity);
                new BSUploadDeviceInfoTask(activity).run();
                ProtocolModel protocol = ObraTixProxyApi.getUserPrivacyProtocol(activity);
                // A null protocol leaves UOPushHelper.uoPushSetting at its previous value.
                if (protocol != null) {
                    UOPushHelper.uoPushSetting = protocol.getUoPushSetting();
                }
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            // Posted whether or not the requests above failed, so the channel init always runs on
            // the main thread after the worker steps.
            mMain.post(() -> sdk.init(activity, new InitListener() {
                @Override
                public void onSuccess() {
                    // On success the game's listener goes to checkPopAuthDialog, and it is not
                    // called directly from here.
                    UOPushHelper.getInstance().checkPopAuthDialog(activity, listener);
                }

                @Override
                public void onFailed(ObraTixError error) {
                    // Failure goes straight to the game with the channel's error unchanged.
                    listener.onFailed(error);
                }
            }));
        });
    }

    /** 登录成功后同步用户到 Web 容器、推送与云存档，并为该用户启动数据采集（心跳） */
    public void setUserListener(final UserStatusListener listener) {
        // The channel gets only this wrapper and never the game's listener itself.
        sdk.setUserListener(new UserStatusListener() {
            @Override
            public void onLoginSuccess(UserParam user) {
                // The web container, push user, push refresh and cloud-storage reset all come
                // before DataCollect starts and before the game hears of the login.
                BSWebContainer.getInstance().setUser(user);
                UOPushHelper.getInstance().setUser(user);
                UOPushHelper.triggerUpdateUserInfo(true);
                CloudStorageUtil.getInstance().resetRegisterState();
                // Does nothing when no activity is current, yet the game is still told about the
                // login.
                startDataCollect(user);
                listener.onLoginSuccess(user);
            }

            @Override
            public void onLoginFailed(ObraTixError error) {
                listener.onLoginFailed(error);
            }

            // Upgrade, account switch and invalid account pass through with no extra work; only
            // logout undoes the setup done at login.
            @Override
            public void onUserUpgrade(com.jalnovel.android.main.shell.model.User user) {
                listener.onUserUpgrade(user);
            }

            @Override
            public void onSwitchAccount() {
                listener.onSwitchAccount();
            }

            @Override
            public void onLogout() {
                // Undoes login in reverse: the push user is cleared and refreshed with false, then
                // DataCollect stops, then the game is told; the web container user set at login is
                // left as it is.
                UOPushHelper.getInstance().setUser(null);
                UOPushHelper.triggerUpdateUserInfo(false);
                stopDataCollect();
                listener.onLogout();
            }

            @Override
            public void onAccountInvalid() {
                listener.onAccountInvalid();
            }
        });
    }

    /**
     * Builds a DataParamsModel from BSGameInfo plus the user's uid and annualRing, then
     * initializes and starts DataCollect on the current activity. Example: annualRing 18 is sent
     * as the age string "18".
     */
    private void startDataCollect(UserParam user) {
        Activity activity = CommonUtils.getCurrentActivity();
        // Without a current activity nothing starts and the flag is left as it was.
        if (activity == null) {
            return;
        }
        BSGameInfo info = BSGameInfo.getInstance();
        DataParamsModel params = new DataParamsModel();
        params.setMerchant_id(info.cpId);
        params.setApp_id(info.appId);
        params.setServer_id(info.serverId);
        params.setUid(user.uid);
        params.setAppkey(info.appkey);
        params.setAge(String.valueOf(user.annualRing));
        // The exit callback given to DataCollect only writes a log line.
        DataCollect.getInstance().dCInit(activity, params, info.appkey, () -> LogUtils.i("DataCollect: game must exit"));
        DataCollect.getInstance().start(activity);
        // Set last, so the flag stays false if dCInit or start throws.
        mDataCollectStarted = true;
    }

    private void stopDataCollect() {
        // Clears the flag before stop, so a second logout does not stop DataCollect again.
        if (mDataCollectStarted) {
            mDataCollectStarted = false;
            // The current activity may be null here, and it is passed on as is.
            DataCollect.getInstance().stop(CommonUtils.getCurrentActivity());
        }
    }

    public void login(Activity activity) {
        // Only this overload updates the channel's context; the protocolStatus overload goes
        // straight to login.
        sdk.setContext(activity);
        sdk.login(activity);
    }

    public void login(Activity activity, int protocolStatus) {
        sdk.login(activity, protocolStatus);
    }

    public void logout(Activity activity) {
        sdk.logout(activity);
    }

    public void switchUser(Activity activity) {
        sdk.switchUser(activity);
    }

    public void getUserInfo(UserInfoListener listener) {
        sdk.getUserInfo(listener);
    }

    public void closeAccountWithUserInfo(String extStr, CallbackListener listener) {
        sdk.closeAccountWithUserInfo(extStr, listener);
    }

    public ChannelInfo getChannelInfo() {
        return sdk.getChannelInfo();
    }

    public String getUdid(Activity activity) {
        return sdk.getUdid(activity);
    }

    public void setXSignalCallback(XSignalCallback callback) {
        // Stored in a static NetworkAPI field, so it applies to the whole process and each call
        // replaces the previous callback; the type is the data SDK's XSignalCallback, not the
        // shell interface of the same name.
        NetworkAPI.sXSignalCallback = callback;
    }

    // ---------------- 支付、订单、角色 ----------------

    public void pay(Activity activity, OrderInfo orderInfo, PayListener listener) throws IllegalStateException {
        // Performs no check of its own; any IllegalStateException comes from the channel's pay.
        sdk.pay(activity, orderInfo, listener);
    }

    public void queryHistoryOrders(Activity activity, int queryPeriod, int pageSize, String pageToken, OrderListListener listener) {
        sdk.queryHistoryOrders(activity, queryPeriod, pageSize, pageToken, listener);
    }

    public void setUserExtData(Activity activity, UserExtData roleInfo) {
        // Role data reaches the web container before the channel, so the container has it even if
        // the channel call throws.
        BSWebContainer.getInstance().setUserExtData(roleInfo);
        sdk.setUserExtData(activity, roleInfo);
    }

    public void exit(Activity activity, ExiterListener listener) {
        sdk.exit(activity, listener);
    }

    // ---------------- 协议、Web 容器 ----------------

    public void showUserProtocol(Activity activity, int type) {
        sdk.showUserProtocol(activity, type);
    }

    public void showPrivacyProtocol(Activity activity, int type) {
        sdk.showPrivacyProtocol(activity, type);
    }

    public void openWebContainer(Context context, String url, boolean showTitleBar, Map<String, String> headers, boolean showBackBtn, CallbackListener<String> listener) {
        sdk.openWebContainer(context, url, showTitleBar, headers, showBackBtn, listener);
    }

    // ---------------- 扩展功能 ----------------

    public void trackEvent(String eventId, String pageName, String moduleName, Map<String, Object> map) {
        sdk.trackEvent(eventId, pageName, moduleName, map);
    }

    public void trackBIEvent(boolean realTime, String pageName, String eventId, Map<String, String> map) {
        sdk.trackBIEvent(realTime, pageName, eventId, map);
    }

    /** 以触发点为中心采集触摸与加速度数据，作为 screen_monitor 事件上报 */
    public void triggerScreenMonitor(String triggerId, int duration, Map<String, String> extra) {
        // Bypasses the channel and goes only to the device-event manager set up in
        // applicationAttach.
        GscDeviceEventManager.addCaptureEventTask(triggerId, duration, extra);
    }

    public void startPush(PushCallBack callBack) {
        // Push start is handled by UOPushHelper, not by the channel.
        UOPushHelper.getInstance().startPush(callBack);
    }

    public void scanLoginQRCode(CallbackListener listener) {
        sdk.scanLoginQRCode(listener);
    }

    public void openMiniProgram(String appId, String path) {
        sdk.openMiniProgram(appId, path);
    }

    /** OAID 同时记入 BSGameInfo，之后的请求都带上它 */
    public void getOaid(final OaidListener listener) {
        // Every OAID result is written to BSGameInfo before the caller's listener runs, and that
        // includes the request made in init.
        sdk.getOaid((oaid, costTime) -> {
            BSGameInfo.getInstance().oaid = oaid;
            listener.onResult(oaid, costTime);
        });
    }

    public void getLocationInfo(Activity activity, LocationManagerCallback callback) {
        sdk.getLocationInfo(activity, callback);
    }

    public void fetchUserMessages(CallbackListener listener) {
        sdk.fetchUserMessages(listener);
    }

    public void requestCalendarPermission(Activity activity, String reason, CallbackListener listener) {
        sdk.requestCalendarPermission(activity, reason, listener);
    }

    public void checkCalendarPermission(Activity activity, String reason, CallbackListener listener) {
        sdk.checkCalendarPermission(activity, reason, listener);
    }

    public void addCalendarReminder(Activity activity, String title, String description, long startTime, long endTime, int aheadTime, CallbackListener listener) {
        sdk.addCalendarReminder(activity, title, description, startTime, endTime, aheadTime, listener);
    }

    public void requestCalendarPermissionAndAddReminder(Activity activity, String title, String description, long startTime, long endTime, int aheadTime, CallbackListener listener) {
        sdk.requestCalendarPermissionAndAddReminder(activity, title, description, startTime, endTime, aheadTime, listener);
    }

    // ---------------- 云存档 ----------------

    public void openArchiveManager(Activity activity, String path, String note, long playtime, JalnoVelListener listener) {
        // Each cloud-archive call wraps the game listener in a new ToJalnoVel, and none of them
        // touches the channel.
        CloudStorageUtil.getInstance().openArchiveManager(activity, path, note, playtime, new ToJalnoVel(listener));
    }

    public void uploadArchive(Activity activity, String path, String note, long playtime, String slot, JalnoVelListener listener) {
        CloudStorageUtil.getInstance().uploadArchive(activity, path, note, playtime, slot, new ToJalnoVel(listener));
    }

    public void downloadArchive(Activity activity, String productId, String archiveId, String outPath, JalnoVelListener listener) {
        CloudStorageUtil.getInstance().downloadArchive(activity, archiveId, outPath, new ToJalnoVel(listener));
    }

    public void fetchArchiveInfo(Activity activity, JalnoVelListener listener) {
        CloudStorageUtil.getInstance().fetchArchiveInfo(activity, new ToJalnoVel(listener));
    }

    public void deleteArchive(Activity activity, String productId, String archiveId, JalnoVelListener listener) {
        CloudStorageUtil.getInstance().deleteArchive(activity, archiveId, new ToJalnoVel(listener));
    }

    /** 云存档结果转给游戏的监听 */
    private static final class ToJalnoVel implements CommonListener, CallbackListener {
        private final JalnoVelListener listener;

        ToJalnoVel(JalnoVelListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // The Bundle is passed on unchanged.
            listener.onSuccess(bundle);
        }

        @Override
        public void onFailed(ObraTixError error) {
            // Rebuilds the error as a JalnoVelError with the same code and message; nothing else
            // from the ObraTixError is carried over.
            listener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
        }
    }

    // ---------------- 生命周期 ----------------

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Hooks the activity for screen monitoring before the channel's onCreate runs.
        GscDeviceEventManager.hookCallback(activity);
        sdk.onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        sdk.onStart(activity);
    }

    public void onRestart(Activity activity) {
        sdk.onRestart(activity);
    }

    public void onResume(Activity activity) {
        // Foreground is reported on every resume, logged in or not, while DataCollect goes online
        // only after startDataCollect has finished.
        UOPushHelper.reportForeground();
        if (mDataCollectStarted) {
            DataCollect.getInstance().appOnline(activity);
        }
        sdk.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (mDataCollectStarted) {
            // DataCollect hears of the pause before the channel does, the same order as in
            // onResume.
            DataCollect.getInstance().appOffline(activity);
        }
        sdk.onPause(activity);
    }

    public void onStop(Activity activity) {
        sdk.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        // Does not stop DataCollect; only logout ends data collection.
        sdk.onDestroy(activity);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        sdk.onSaveInstanceState(activity, outState);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        sdk.onNewIntent(activity, intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        sdk.onConfigurationChanged(activity, newConfig);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        sdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The splash methods forward to the channel with no screen-monitor hook, push report or
     * DataCollect call, and the boolean comes back unchanged.
     */
    public boolean onSplashCreate(Activity activity, Bundle savedInstanceState) {
        return sdk.onSplashCreate(activity, savedInstanceState);
    }

    public void onSplashStart(Activity activity) {
        sdk.onSplashStart(activity);
    }

    public void onSplashRestart(Activity activity) {
        sdk.onSplashRestart(activity);
    }

    public void onSplashResume(Activity activity) {
        sdk.onSplashResume(activity);
    }

    public void onSplashPause(Activity activity) {
        sdk.onSplashPause(activity);
    }

    public void onSplashStop(Activity activity) {
        sdk.onSplashStop(activity);
    }

    public void onSplashDestroy(Activity activity) {
        sdk.onSplashDestroy(activity);
    }

    public void onSplashSaveInstanceState(Activity activity, Bundle outState) {
        sdk.onSplashSaveInstanceState(activity, outState);
    }

    public void onSplashConfigurationChanged(Activity activity, Configuration newConfig) {
        sdk.onSplashConfigurationChanged(activity, newConfig);
    }

    public void onSplashNewIntent(Activity activity, Intent intent) {
        sdk.onSplashNewIntent(activity, intent);
    }

    public void onSplashActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdk.onSplashActivityResult(activity, requestCode, resultCode, data);
    }
}

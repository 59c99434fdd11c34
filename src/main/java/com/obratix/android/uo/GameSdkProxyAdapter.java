/*
 * Adapts the game-facing interfaces for core, account, misc, splash, application lifecycle and
 * cloud storage onto the GameSdkProxyCommonImp object obtained in the constructor. Most methods
 * forward their arguments unchanged. Where a callback is involved, the caller's listener is
 * wrapped in an inner listener of the core SDK's own type, so results flow back from gameSdk
 * through the wrapper to the game. The flag isFirstInited is shared state: init sets it, and
 * logout, switchUser, the logout and switch-account callbacks, and a failed init clear it. Many
 * interface methods have empty bodies or return fixed values.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;

import com.base.commonlib.bridge.LocationInfo;
import com.base.commonlib.bridge.LocationManagerCallback;
import com.base.commonlib.toast.ToastUtils;
import com.obratix.android.uo.callback.OaidListener;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.shell.callback.UserStatusListener;
import com.obratix.android.uo.shell.model.ObraTixError;
import com.obratix.android.uo.shell.model.UserExtData;
import com.base.qrcodeinterface.IResultCallback;
import com.base.qrcodeinterface.QrException;
import com.base.qrcodewrapper.QrWrapper;
import com.obratix.android.uo.utils.CommonUtils;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.gs.events.EventListener;
import com.gs.events.GsLogicEventHelper;
import com.jalnovel.android.accountmgr.ext.base.IJalnoVelAccountMrgExt;
import com.jalnovel.android.accountmgr.ext.listener.IMessageCountArrivedListener;
import com.jalnovel.android.baselib.callback.JalnoVelListener;
import com.jalnovel.android.baselib.model.JalnoVelError;
import com.jalnovel.android.cloudstorage.ext.base.IJalnoVelCloudStorageExt;
import com.jalnovel.android.main.shell.base.IApplicationLifecycleCallback;
import com.jalnovel.android.main.shell.base.IJalnoVel;
import com.jalnovel.android.main.shell.base.ISplashActivityLifecycle;
import com.jalnovel.android.main.shell.callback.ExiterListener;
import com.jalnovel.android.main.shell.callback.InitListener;
import com.jalnovel.android.main.shell.callback.MessageCallback;
import com.jalnovel.android.main.shell.callback.OrderListListener;
import com.jalnovel.android.main.shell.callback.PayListener;
import com.jalnovel.android.main.shell.callback.UserInfoListener;
import com.jalnovel.android.main.shell.callback.UserListener;
import com.jalnovel.android.main.shell.callback.XSignalCallback;
import com.jalnovel.android.main.shell.model.ChannelInfo;
import com.jalnovel.android.main.shell.model.GameData;
import com.jalnovel.android.main.shell.model.HistoryOrderModel;
import com.jalnovel.android.main.shell.model.LegacyGameInfo;
import com.jalnovel.android.main.shell.model.OrderInfo;
import com.jalnovel.android.main.shell.model.PayResult;
import com.jalnovel.android.main.shell.model.TrackType;
import com.jalnovel.android.main.shell.model.User;
import com.jalnovel.android.misc.ext.base.IJalnoVelMiscExt;
import com.jalnovel.android.misc.ext.callback.LiveShareActionCallback;
import com.jalnovel.android.misc.ext.callback.LiveVideoActionCallback;
import com.jalnovel.android.misc.ext.callback.ShareResultListener;
import com.jalnovel.android.misc.ext.model.GameRecaptchaWindType;
import com.jalnovel.android.misc.ext.model.SceneOrientation;
import com.jalnovel.android.misc.ext.model.ShareParam;
import com.jalnovel.android.misc.ext.model.SharePlatform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用于 jalnovel 组件代理
 */
public class GameSdkProxyAdapter implements IJalnoVel, IJalnoVelAccountMrgExt, ISplashActivityLifecycle, IJalnoVelMiscExt, IApplicationLifecycleCallback, IJalnoVelCloudStorageExt {

    private String TAG = "GameSdkProxyAdapter::";

    //SDK的核心实现
    protected GameSdkProxyCommonImp gameSdk;
    /**
     * Every callback below turns a ObraTixError into a JalnoVelError with the same code and
     * message. Only closeAccount also handles a null error.
     */
    private boolean isFirstInited = false;

    /**
     * Set by init to the activity passed in. A later init replaces it only after isFirstInited has
     * been cleared.
     */
    private Context mcontext = null;

    /**
     * Every later call in this class goes through the gameSdk field, which holds whatever
     * GameSdkProxyCommonImp.getInstance returns for the given AbsGameSdk.
     */
    public GameSdkProxyAdapter(AbsGameSdk sdk) {
        gameSdk = GameSdkProxyCommonImp.getInstance(sdk);
    }

    @Override
    public void init(Activity activity, final InitListener initListener) {
        LogUtils.e("GameSdkProxyAdapter.init|" + this);
        // A repeated call returns here without calling initListener, so a caller must not wait for
        // a callback on the second call. A failed init clears the flag, so the game may retry.
        if (isFirstInited) {
            LogUtils.e("GameSdkProxyAdapter.init.已初始化过，不进行重复初始化");
            return;
        }
        // The flag is set before gameSdk.init is called, not in onSuccess. A second init that
        // arrives while the first is still pending therefore also returns early.
        isFirstInited = true;
        mcontext = activity;
        gameSdk.init(activity, new com.obratix.android.uo.shell.callback.InitListener() {
            @Override
            public void onSuccess() {
                LogUtils.i("adapter.initSucc1--");
                // A successful init leaves isFirstInited true, so later init calls are ignored
                // until a logout, switch or failure resets it.
                initListener.onSuccess();
            }

            @Override
            public void onFailed(ObraTixError error) {
                LogUtils.i("adapter.initFailed1--");
                isFirstInited = false;
                // The core error's code and message are copied into a JalnoVelError, so the game
                // sees the same numbers that gameSdk reported.
                initListener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    /**
     * Each call builds a new wrapper around userStatusListener and passes it to
     * gameSdk.setUserListener. The wrapper forwards every user event to the game listener in the
     * same order it arrives.
     */
    @Override
    public void setUserListener(final UserListener userStatusListener) {
        gameSdk.setUserListener(new UserStatusListener() {
            @Override
            public void onLoginSuccess(UserParam user) {
                LogUtils.e("adapter onLoginSuccess");
                // The UserParam from the core SDK is handed to the game listener as is, with no
                // conversion.
                userStatusListener.onLoginSuccess(user);
            }

            @Override
            public void onLoginFailed(ObraTixError error) {
                LogUtils.e("adapter onLoginFailed : " + error.toString());
                userStatusListener.onLoginFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }

            @Override
            public void onLogout() {
                // The game listener runs before the flag is cleared. An init called from inside
                // this onLogout still sees isFirstInited as true and returns early.
                userStatusListener.onLogout();
                isFirstInited = false;
            }

            @Override
            public void onSwitchAccount() {
                // Same order as onLogout: the game is told first and the flag is cleared
                // afterwards. Any init made inside the game's onSwitchAccount callback is
                // therefore ignored.
                userStatusListener.onSwitchAccount();
                isFirstInited = false;
            }

            @Override
            public void onUserUpgrade(User user) {
                userStatusListener.onUserUpgrade(user);
            }

            @Override
            public void onAccountInvalid() {
                userStatusListener.onAccountInvalid();
            }
        });
    }

    @Override
    public void login(Activity activity) {
        LogUtils.e("login");
        // With no type given, the core SDK's default login is used.
        gameSdk.login(activity);
    }

    @Override
    public void login(Activity activity, int type) {
        LogUtils.e("login type = " + type);
        // The login type is passed through without checking its range.
        gameSdk.login(activity, type);
    }

    @Override
    public void logout(Activity activity) {
        gameSdk.logout(activity);
        // The flag is cleared only after gameSdk.logout returns. The next init call will then run
        // the core init again.
        isFirstInited = false;
    }

    @Override
    public void getUserInfo(final UserInfoListener userInfoListener) {
        // The User object from the core SDK reaches the game listener unchanged. Only failures are
        // converted.
        gameSdk.getUserInfo(new com.obratix.android.uo.shell.callback.UserInfoListener() {
            @Override
            public void onSuccess(User user) {
                userInfoListener.onSuccess(user);
            }

            @Override
            public void onFailed(ObraTixError error) {
                userInfoListener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    @Override
    public void openAccountCenter(String s, String s1, String s2) {
    }

    @Override
    public void closeAccount(String roleInfos, final JalnoVelListener callback) {
        // roleInfos goes to the core SDK as a raw string. The success Bundle is rewritten before
        // the game sees it.
        gameSdk.closeAccountWithUserInfo(roleInfos, new com.obratix.android.uo.callback.CallbackListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // A null Bundle from the core SDK is replaced with an empty one. As a result,
                // callback.onSuccess always receives a non-null Bundle.
                if (null == bundle) {
                    bundle = new Bundle();
                }
                try {
                    String data = bundle.getString("data");
                    // A missing "data" entry is parsed as an empty JSON object. For example, if
                    // data is null, json becomes {}, which is then filled in below.
                    JSONObject json = new JSONObject(data == null ? "{}" : data);
                    // When voucher_no is absent, it is set to the string "0". So a null or "{}"
                    // data ends up as {"voucher_no":"0"}. An existing voucher_no value is kept as
                    // it was.
                    if (!json.has("voucher_no")) {
                        json.put("voucher_no", "0");
                    }
                    LogUtils.e("json = " + json);
                    bundle.putString("data", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success is reported whether or not the JSON rewrite worked.
                callback.onSuccess(bundle);
            }

            @Override
            public void onFailed(ObraTixError error) {
                if (null != error) {
                    callback.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
                } else {
                    // A null error is still reported as a failure, with code -104 and a fixed
                    // message.
                    callback.onFailed(new JalnoVelError(-104, "注销失败"));
                }
            }
        });
    }

    @Override
    public void showCustomerService(Activity activity, String roleId, String roleName, String extraParam) {
        // role_id and role_name come from the arguments, and device_orientation is always
        // "portrait". extraParam is not added to the map.
        Map<String, String> params = new HashMap<>();
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("device_orientation","portrait");
        // The title and full-screen flags are both fixed to true here. With a null callback, this
        // overload reports no result to the caller.
        gameSdk.openWebContainer(activity, "http://game.example/sdk/aihelp/", true, params, true, null);
    }

    @Override
    public void showCustomerService(Activity activity, boolean showTitle, Map<String, String> map, boolean isFullScreen, final JalnoVelListener jalnoVelListener) {
        // Unlike the four-argument overload, the caller chooses the title, query map and
        // full-screen flag, and the outcome reaches jalnoVelListener.
        gameSdk.openWebContainer(activity, "http://game.example/sdk/aihelp/", showTitle, map, isFullScreen, new com.obratix.android.uo.callback.CallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                jalnoVelListener.onSuccess(data);
            }

            @Override
            public void onFailed(ObraTixError error) {
                jalnoVelListener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    @Override
    public void getPremiumCustomer(JalnoVelListener jalnoVelListener) {
    }

    @Override
    public void updateUnReadMessagePolling(Activity activity, String uid, String channelId, String appId, IMessageCountArrivedListener iMessageCountArrivedListener) {

    }

    @Override
    public void updateCSUserInfo(Activity activity, String uid, String channelId, String appId) {

    }

    @Override
    public void fetchCSUnreadMessageCount(IMessageCountArrivedListener iMessageCountArrivedListener) {

    }


    @Override
    public void pay(Activity activity, OrderInfo orderInfo, final PayListener payListener) throws IllegalStateException {
        // Successful PayResult objects are forwarded as they are. Failures are converted to
        // JalnoVelError.
        gameSdk.pay(activity, orderInfo, new com.obratix.android.uo.shell.callback.PayListener() {
            @Override
            public void onSuccess(PayResult result) {
                payListener.onSuccess(result);
            }

            @Override
            public void onFailed(ObraTixError error) {
                payListener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    @Override
    public void manageSub(Activity activity, String productId) {
        // Only a toast is shown. productId is not passed anywhere.
        ToastUtils.showToast("暂不支持该功能");
    }

    @Override
    public void queryHistoryOrders(Activity activity, int queryPeriod, int pageSize, String pageToken, final OrderListListener listener) {
        // The paging arguments go to the core SDK unchanged. The order list, hasNextPage and
        // nextPageToken also come back unchanged.
        gameSdk.queryHistoryOrders(activity, queryPeriod, pageSize, pageToken, new com.obratix.android.uo.shell.callback.OrderListListener() {
            @Override
            public void onSuccess(List<HistoryOrderModel> order, boolean hasNextPage, String nextPageToken) {
                listener.onSuccess(order, hasNextPage, nextPageToken);
            }

            @Override
            public void onFailed(ObraTixError error) {
                listener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    @Override
    public void notifyZone(Activity activity, String roleId, String roleName, String cpServerId, String cpServerName) {
        // Server id and name come from BSGameInfo, which is filled by loadFromManifest in
        // onApplicationCreated, not from the arguments. The four arguments go into the UserExtData
        // constructor in the order given.
        gameSdk.setUserExtData(activity, new UserExtData(UserExtData.Type.EnterServer, roleId, roleName, BSGameInfo.getInstance().serverId, BSGameInfo.getInstance().serverName, cpServerId, cpServerName));
    }

    @Override
    public void createRole(Activity activity, String roleId, String roleName, String cpServerId, String cpServerName) {
        // Built the same way as in notifyZone, but with Type.CreateRole, so the core SDK receives
        // a role-creation record instead of a server entry.
        gameSdk.setUserExtData(activity, new UserExtData(UserExtData.Type.CreateRole, roleId, roleName, BSGameInfo.getInstance().serverId, BSGameInfo.getInstance().serverName, cpServerId, cpServerName));
    }

    @Override
    public ChannelInfo getChannelInfo() {
        // The ChannelInfo comes straight from gameSdk, with no caching in this class.
        return gameSdk.getChannelInfo();
    }

    @Override
    public void switchUser(Activity activity) {
        gameSdk.switchUser(activity);
        // As with logout, the flag is cleared after the core call returns, so a later init runs
        // again.
        isFirstInited = false;
    }

    @Override
    public void exit(Activity activity, final ExiterListener exiterListener) {
        // Both exit outcomes map one to one onto the game's ExiterListener, with no added logic.
        gameSdk.exit(activity, new com.obratix.android.uo.shell.callback.ExiterListener() {
            @Override
            public void onExit() {
                exiterListener.onExit();
            }

            @Override
            public void onNo3rdExiterProvide() {
                exiterListener.onNo3rdExiterProvide();
            }
        });
    }

    @Override
    public void showUserProtocol(Activity activity, int cpServerArea) {
        // cpServerArea is passed through without checking.
        gameSdk.showUserProtocol(activity, cpServerArea);
    }

    @Override
    public void showPrivacyProtocol(Activity activity, int cpServerArea) {
        gameSdk.showPrivacyProtocol(activity, cpServerArea);
    }

    @Override
    public String getDeviceId(Activity activity) {
        // The device id returned to the game is whatever gameSdk.getUdid returns for this
        // activity.
        return gameSdk.getUdid(activity);
    }

    @Override
    public String getAdInfo(Activity activity) {
        // Always null, so callers must handle a null result.
        return null;
    }

    @Override
    public void trackEvent(Context context, TrackType trackType, String event_id, String page_name, String module_name, Map<String, Object> map) {
        // context and trackType are not passed on. Only the event id, page, module and map reach
        // gameSdk.trackEvent.
        gameSdk.trackEvent(event_id, page_name, module_name, map);
    }

    @Override
    public void trackEvent(Context context, TrackType trackType, String event_id, Map<String, Object> map) {
        // With no page or module given, empty strings are sent in their place. For example,
        // trackEvent(ctx, t, "e1", m) becomes gameSdk.trackEvent("e1", "", "", m).
        gameSdk.trackEvent(event_id, "", "", map);
    }

    @Override
    public void getLocationInfo(Activity activity, final JalnoVelListener jalnoVelListener) {
        gameSdk.getLocationInfo(activity, new LocationManagerCallback() {
            //返回定位信息
            @Override
            public void onLocationCallback(String code, LocationInfo locationInfo) {
                // With a null listener, the location result is dropped.
                if (jalnoVelListener != null) {
                    Bundle bundle = new Bundle();
                    // "code" is always set. The five location fields are added only when
                    // locationInfo is non-null, so a caller reading them must allow for missing
                    // keys.
                    bundle.putString("code", code);
                    if (locationInfo != null) {
                        bundle.putString("country", locationInfo.getCountry());
                        bundle.putString("province", locationInfo.getProvince());
                        bundle.putString("city", locationInfo.getCity());
                        bundle.putString("city_geocode", locationInfo.getCity_geocode());
                        bundle.putString("permission_granted", locationInfo.getPermission_granted());
                    }
                    // Every location callback is reported through onSuccess, never onFailed. The
                    // caller must look at "code" to tell outcomes apart.
                    jalnoVelListener.onSuccess(bundle);
                }
            }
        });
    }

    @Override
    public void requestLandingPageAssets(String roleId, String cpServerId, JalnoVelListener jalnoVelListener) {
    }

    @Override
    public void requestCalendarPermission(Activity activity, String title, final JalnoVelListener jalnoVelListener) {
        // The calendar methods share one pattern: success Bundles pass through untouched, and
        // failures are converted to JalnoVelError with the same code and message.
        gameSdk.requestCalendarPermission(activity, title, new com.obratix.android.uo.callback.CallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                jalnoVelListener.onSuccess(data);
            }

            @Override
            public void onFailed(ObraTixError error) {
                jalnoVelListener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    @Override
    public void checkCalendarPermission(Activity activity, String title, final JalnoVelListener jalnoVelListener) {
        gameSdk.checkCalendarPermission(activity, title, new com.obratix.android.uo.callback.CallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                jalnoVelListener.onSuccess(data);
            }

            @Override
            public void onFailed(ObraTixError error) {
                jalnoVelListener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    @Override
    public void addCalendarReminder(Activity activity, String title, String description, long startTime, long endTime, int remind, final JalnoVelListener jalnoVelListener) {
        // title, description, startTime, endTime and remind reach the core SDK unchanged. No
        // time-order or range check is done here.
        gameSdk.addCalendarReminder(activity, title, description, startTime, endTime, remind, new com.obratix.android.uo.callback.CallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                jalnoVelListener.onSuccess(data);
            }

            @Override
            public void onFailed(ObraTixError error) {
                jalnoVelListener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    @Override
    public void requestCalendarPermissionAndAddReminder(Activity activity, String title, String description, long startTime, long endTime, int remind, final JalnoVelListener jalnoVelListener) {
        // Permission request and reminder creation are done as one core call, and its single
        // result is forwarded.
        gameSdk.requestCalendarPermissionAndAddReminder(activity, title, description, startTime, endTime, remind, new com.obratix.android.uo.callback.CallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                jalnoVelListener.onSuccess(data);
            }

            @Override
            public void onFailed(ObraTixError error) {
                jalnoVelListener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }


    @Override
    public void landingPageDidShow(String userLandingPageNo, String roleId, String cpServerId) {

    }

    @Override
    public void landingPageBtnClicked(String jumpForwardMode, String jumpForwardLink, String roleId, String cpServerId) {
    }

    @Override
    public void openThirdApp(Activity activity, String schemeUrl, String webUrl, String packageName) {

    }

    @Override
    public void openSMSVerification(Activity activity, String phoneNumber, String smsContent, String sendPort, String landingPageId, JalnoVelListener jalnoVelListener) {

    }

    @Override
    public void getUserVerificationInfo(Activity activity, JalnoVelListener jalnoVelListener) {

    }

    @Override
    public void openWebContainer(Context fragmentActivity, String url, boolean showTitle, Map<String, String> query, boolean showCard, final JalnoVelListener jalnoVelListener) {
        LogUtils.i("GameSdkProxyAdapter openWebContainer");
        // The Context, URL, title flag, query map and showCard flag go to gameSdk.openWebContainer
        // in the same order they arrive.
        gameSdk.openWebContainer(fragmentActivity, url, showTitle, query, showCard, new com.obratix.android.uo.callback.CallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                jalnoVelListener.onSuccess(data);
            }

            @Override
            public void onFailed(ObraTixError error) {
                jalnoVelListener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    @Override
    public void openUri(String uri, JalnoVelListener jalnoVelListener) {
        // Unsupported here: only a toast is shown and jalnoVelListener is never called.
        ToastUtils.showToast("暂不支持该功能");
    }

    /**
     * Splash 代理回调处理
     */
    @Override
    public boolean onSplashCreate(Activity activity, Bundle bundle) {
        // The boolean from the core SDK is returned to the caller unchanged.
        return gameSdk.onSplashCreate(activity, bundle);
    }

    @Override
    public void onSplashStart(Activity activity) {
        // Each remaining splash callback forwards its activity and arguments to the gameSdk method
        // of the same name.
        gameSdk.onSplashStart(activity);
    }

    @Override
    public void onSplashRestart(Activity activity) {
        gameSdk.onSplashRestart(activity);
    }

    @Override
    public void onSplashResume(Activity activity) {
        gameSdk.onSplashResume(activity);
    }

    @Override
    public void onSplashPause(Activity activity) {
        gameSdk.onSplashPause(activity);
    }

    @Override
    public void onSplashStop(Activity activity) {
        gameSdk.onSplashStop(activity);
    }

    @Override
    public void onSplashSaveInstanceState(Activity activity, Bundle bundle) {
        gameSdk.onSplashSaveInstanceState(activity, bundle);
    }

    @Override
    public void onSplashConfigurationChanged(Activity activity, Configuration configuration) {
        gameSdk.onSplashConfigurationChanged(activity, configuration);
    }

    @Override
    public void onSplashNewIntent(Activity activity, Intent intent) {
        gameSdk.onSplashNewIntent(activity, intent);
    }

    @Override
    public void onSplashActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        gameSdk.onSplashActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onSplashDestroy(Activity activity) {
        gameSdk.onSplashDestroy(activity);
    }

    @Override
    public void notifyGameData(Activity activity, GameData gameData) {
        // Unlike notifyZone and createRole, the UserExtData here is built straight from GameData,
        // without the BSGameInfo server fields.
        gameSdk.setUserExtData(activity, new UserExtData(gameData));
    }

    @Override
    public LegacyGameInfo getLegacyGameInfo(Activity activity) {
        // Always null, so callers must handle a null result.
        return null;
    }

    @Override
    public void setGameExtraInfo(Map<String, String> map) {
    }

    public void queryOfficialPayDetails(Activity activity, JalnoVelListener jalnoVelListener) {
    }

    @Override
    public void sendMessageToWebContainer(String message) {
        // Web container messages go through GsLogicEventHelper rather than gameSdk.
        GsLogicEventHelper.sendMessageToWebContainer(message);
    }

    @Override
    public void listenMessageFromWebContainer(final MessageCallback messageCallback) {
        GsLogicEventHelper.listenFromWebContainer(new EventListener() {
            @Override
            public void onEvent(Object... args) {
                // Events with a null listener, null args or no arguments are dropped.
                if (messageCallback != null && args != null && args.length > 0) {
                    // Only the first argument is used, and it must be a String. Any other type
                    // would make the cast throw ClassCastException.
                    messageCallback.onEvent((String) args[0]);
                }
            }
        });
    }

    @Override
    public void setXSignalCallback(XSignalCallback xSignalCallback) {
        // The game's callback is wrapped in the data SDK's XSignalCallback type, because
        // gameSdk.setXSignalCallback expects that type.
        com.android.data.sdk.domain.interfaces.XSignalCallback datasdkCallback = new com.android.data.sdk.domain.interfaces.XSignalCallback() {
            @Override
            public void onSignal(Bundle data) {
                // Each signal Bundle goes to the game callback unchanged.
                xSignalCallback.onSignal(data);
            }
        };
        gameSdk.setXSignalCallback(datasdkCallback);
    }

    @Override
    public void triggerAudioCheck(HashMap<String, String> hashMap) {
    }

    @Override
    public void onStart(Activity activity) {
        // The activity lifecycle methods forward to the gameSdk method of the same name.
        // onWindowFocusChanged and onBackPressed are the only ones here that do not.
        gameSdk.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        gameSdk.onRestart(activity);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        gameSdk.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onResume(Activity activity) {
        gameSdk.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        gameSdk.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        gameSdk.onStop(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        gameSdk.onSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        gameSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        gameSdk.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        gameSdk.onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        gameSdk.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permission, int[] grantResults) {
        gameSdk.onRequestPermissionsResult(activity, requestCode, permission, grantResults);
    }

    @Override
    public void attachBaseContext(Context context) {
        LogUtils.e("GameSdkProxyAdapter.attachBaseContext");
        // attachBaseContext is passed straight to gameSdk, with no work done in this class.
        gameSdk.attachBaseContext(context);
    }

    @Override
    public void onApplicationCreated(Application application) {
        LogUtils.e("GameSdkProxyAdapter.onApplicationCreated");
        // BSGameInfo is loaded from the manifest before the core SDK hooks run. Its serverId and
        // serverName must already be set when notifyZone or createRole are called.
        BSGameInfo.loadFromManifest(application);
        // The core SDK's onApplicationCreated runs first, and applicationAttach runs after it.
        gameSdk.onApplicationCreated(application);
        gameSdk.applicationAttach(application);
    }

    @Override
    public void showQuestionnaire(String roleId, String cpServerId) {
    }

    @Override
    public void exchangeFreeUrl(Activity activity, String sourceUrl, JalnoVelListener jalnoVelListener) {
    }

    @Override
    public void share(Activity activity, ShareParam shareParam, ShareResultListener shareResultListener) {

    }

    @Override
    public void share(Activity activity, SharePlatform sharePlatform, ShareParam shareParam, ShareResultListener shareResultListener) {

    }

    /**
     * The scan runs on CommonUtils.getCurrentActivity(), not on an activity given by the game. The
     * two null arguments are passed to QrWrapper.scanQRCode, and each scan event is reported
     * through UOTrackUtil under "qrcode".
     */
    @Override
    public void scanQrCode(final JalnoVelListener jalnoVelListener) {
        // 扫码结果以 "result" 返回给游戏
        QrWrapper.scanQRCode(CommonUtils.getCurrentActivity(), null, null, new IResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                jalnoVelListener.onSuccess(bundle);
            }

            @Override
            public void onFailed(QrException exception) {
                // The QrException's public code and its message become the JalnoVelError's code
                // and message.
                jalnoVelListener.onFailed(new JalnoVelError(exception.code, exception.getMessage()));
            }
        }, (event, extensions) -> UOTrackUtil.reportProductEvent("qrcode", event, extensions));
    }

    @Override
    public String getFingerprint() {
        return null;
    }

    @Override
    public void showRecaptcha(String url, GameRecaptchaWindType gameRecaptchaWindType, JalnoVelListener jalnoVelListener) {

    }

    @Override
    public void startPush(final JalnoVelListener jalnoVelListener) {
        // The game listener is told only when a notification message is clicked. The push callback
        // has no failure path.
        gameSdk.startPush(new com.obratix.android.uo.push.PushCallBack() {
            @Override
            public void onNotificationMessageClicked(Bundle data) {
                // A click with null data is ignored, so the game never receives a null Bundle
                // here.
                if (data != null) {
                    jalnoVelListener.onSuccess(data);
                }
            }
        });
    }

    @Override
    public void loginByQRCode(Activity activity) {
    }

    @Override
    public void scanLoginQRCode(final JalnoVelListener jalnoVelListener) {
        LogUtils.e("GameSdkProxyAdapter: scanLoginQRCode");
        // The success Bundle passes through untouched, and failures are converted to
        // JalnoVelError.
        gameSdk.scanLoginQRCode(new com.obratix.android.uo.callback.CallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                jalnoVelListener.onSuccess(data);
            }

            @Override
            public void onFailed(ObraTixError error) {
                jalnoVelListener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    @Override
    public void openMiniProgram(String miniAppId, String miniAppPath) {
        // Both ids go to the core SDK without checks.
        gameSdk.openMiniProgram(miniAppId, miniAppPath);
    }

    @Override
    public void onGameAddiction(String loadData, Map<String, String> extraInfo, boolean isMinor) {

    }

    @Override
    public boolean isTaTAdChannel(Activity activity) {

        // Always false.
        return false;
    }

    @Override
    public void doTaTUpdateGame(Activity activity, JalnoVelListener jalnoVelListener) {

    }

    @Override
    public void openReview() {

    }

    @Override
    public void refreshLiveVideoState(String cpServerId, String cpServerName, String roleId, String roleName) {

    }

    @Override
    public boolean openLiveVideo(Activity activity, Point originPos, Point panelSize) {
        // Always false, so a caller should treat live video as not opened.
        return false;
    }

    @Override
    public boolean openLiveVideo(Activity activity, Point panelPos, SceneOrientation sceneOrientation, String launchParam) {
        return false;
    }

    @Override
    public void setLivePanelOrigin(Point originPos, SceneOrientation sceneOrientation) {
    }

    @Override
    public boolean reopenLiveVideoFromBackground() {
        return false;
    }


    @Override
    public void closeLiveVideo() {

    }

    @Override
    public void registerLiveVideoActionCallback(LiveVideoActionCallback liveVideoActionCallback) {

    }

    @Override
    public void setLiveShareActionCallback(List<Map<String, String>> list, LiveShareActionCallback liveShareActionCallback) {

    }

    @Override
    public void getOaid(final JalnoVelListener jalnoVelListener) {
        gameSdk.getOaid(new OaidListener() {
            @Override
            public void onResult(String oaid, long costTime) {
                // The result is always reported as success. oaid is stored under "oaid" even if it
                // is null, and the elapsed time is stored as a long under "costTime".
                Bundle bundle = new Bundle();
                bundle.putString("oaid", oaid);
                bundle.putLong("costTime", costTime);
                jalnoVelListener.onSuccess(bundle);
            }
        });
    }

    @Override
    public void fetchUserMessages(final JalnoVelListener jalnoVelListener) {
        // Message data arrives as the core SDK's Bundle, unchanged. Failures become JalnoVelError.
        gameSdk.fetchUserMessages(new com.obratix.android.uo.callback.CallbackListener() {
            @Override
            public void onSuccess(Bundle data) {
                jalnoVelListener.onSuccess(data);
            }

            @Override
            public void onFailed(ObraTixError error) {
                jalnoVelListener.onFailed(new JalnoVelError(error.getErrorCode(), error.getErrorMessage()));
            }
        });
    }

    @Override
    public void fetchUserRedDotInformation(JalnoVelListener jalnoVelListener) {

    }

    @Override
    public void trackBIEvent(boolean isRealtime, String screenName, String eventId, Map<String, String> eventParams) {
        // All four arguments, including the isRealtime flag, pass to gameSdk.trackBIEvent
        // unchanged.
        gameSdk.trackBIEvent(isRealtime, screenName, eventId, eventParams);
    }

    @Override
    public void triggerScreenMonitor(String eventId, int appState, Map<String, String> eventParams) {
        // eventId, appState and eventParams are forwarded with no check on appState's value.
        gameSdk.triggerScreenMonitor(eventId, appState, eventParams);
    }


    /**
     * 打开存档管理页面
     */
    @Override
    public void openArchiveManager(Activity activity, String localFilePath, String localArchiveDesc, long localArchiveTime, JalnoVelListener jalnoVelListener) {
        // The cloud-save methods pass the JalnoVel listener straight to the core implementation,
        // with no error conversion in this class.
        gameSdk.openArchiveManager(activity, localFilePath, localArchiveDesc, localArchiveTime,jalnoVelListener);
    }

    /**
     * 上传云存档
     */
    @Override
    public void uploadArchive(Activity activity, String localFilePath, String localArchiveDesc, long localArchiveTime, String slot, JalnoVelListener jalnoVelListener) {
        // slot goes to the core SDK together with the local file details. Any checks on it happen
        // in gameSdk.uploadArchive.
        gameSdk.uploadArchive(activity, localFilePath, localArchiveDesc, localArchiveTime, slot,jalnoVelListener);
    }


    /**
     * 下载云存档
     */
    @Override
    public void downloadArchive(Activity activity, String productId, String archiveId, String localFilePath, JalnoVelListener jalnoVelListener) {
        // productId and archiveId select the save to download, and localFilePath is passed as the
        // target. All keep their argument order.
        gameSdk.downloadArchive(activity,productId,archiveId,localFilePath,jalnoVelListener);
    }

    /**
     * 拉取存档数据
     */
    @Override
    public void fetchArchiveInfo(Activity activity, JalnoVelListener jalnoVelListener) {
        // Only the activity and listener are needed. The fetched save data reaches the caller
        // through jalnoVelListener.
        gameSdk.fetchArchiveInfo(activity,jalnoVelListener);
    }

    /**
     * 删除云存档
     */
    @Override
    public void deleteArchive(Activity activity, String productId, String archiveId,JalnoVelListener jalnoVelListener) {
        // productId and archiveId pass straight to the core SDK. The outcome is reported only
        // through jalnoVelListener.
        gameSdk.deleteArchive(activity,productId,archiveId,jalnoVelListener);
    }
}

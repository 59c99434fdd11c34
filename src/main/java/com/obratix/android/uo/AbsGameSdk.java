/*
 * Base proxy for one game SDK channel. It holds the logged-in user, the current role and server
 * data and the last activity, and gives default versions of the IGameSdkProxyCommon calls that
 * channel classes extend. Login state passes through the wrapper built in setUserListener, which
 * is the only shown code that sets or clears mUser. Because of that, notifyZone, createRole,
 * getUserInfo and the QR login do nothing or fail until a login success goes through that wrapper.
 * The QR login chains a camera scan, a check request and, once the user agrees, a confirm request,
 * and it sends tracking events at each step. PayTask creates the order off the main thread and
 * passes success on to the channel's own payment step.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.base.commonlib.bridge.LocationBridge;
import com.base.commonlib.bridge.LocationManagerCallback;
import com.base.commonlib.device.DeviceUtil;
import com.base.minilauncher.MPConfigDelegate;
import com.base.minilauncher.MPLauncher;
import com.base.qrcodeinterface.IResultCallback;
import com.base.qrcodeinterface.ITrackData;
import com.base.qrcodeinterface.QrCodeInterceptor;
import com.base.qrcodeinterface.QrConfig;
import com.base.qrcodeinterface.QrException;
import com.base.qrcodewrapper.QrWrapper;
import com.base.trackingdata.Track;
import com.obratix.android.proxy.R;
import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.api.ObraTixProxyApiException;
import com.obratix.android.uo.api.HttpManager;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.OaidListener;
import com.obratix.android.uo.interfaces.IGameSdkProxyCommon;
import com.obratix.android.uo.jsbridge.BusinessInfoInternal;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.shell.callback.OrderListListener;
import com.obratix.android.uo.shell.callback.PayListener;
import com.obratix.android.uo.shell.callback.UserInfoListener;
import com.obratix.android.uo.shell.callback.UserStatusListener;
import com.obratix.android.uo.shell.model.ObraTixError;
import com.obratix.android.uo.shell.model.UserExtData;
import com.obratix.android.uo.utils.CommonUtils;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;
import com.obratix.android.uo.utils.SPUtils;
import com.obratix.android.uo.utils.SignUtils;
import com.obratix.android.uo.utils.ToastUtil;
import com.obratix.android.uo.utils.UONetUtil;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.obratix.android.uo.view.BSGameProtocolH5Activity;
import com.obratix.android.uo.view.LoginQRCodeFragment;
import com.obratix.android.uo.view.LoginQRRetryFragment;
import com.obratix.android.uo.widget.CloseAccountDescDialogFragment;
import com.gs.general.base.mvp.ICallback;
import com.gs.general.calendar.GSCalendarManager;
import com.calvalio.webcontainer.BusinessInfo;
import com.calvalio.webcontainer.outer.WebContainer;
import com.calvalio.webcontainer.outer.WebContainerListener;
import com.jalnovel.android.main.shell.model.ChannelInfo;
import com.jalnovel.android.main.shell.model.HistoryOrderModel;
import com.jalnovel.android.main.shell.model.OrderInfo;
import com.jalnovel.android.main.shell.model.User;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方SDK处理的父类
 */
@SuppressWarnings("rawtypes")
public abstract class AbsGameSdk implements IGameSdkProxyCommon {
    protected BSGameInfo info;
    /**
     * Holds the wrapper from setUserListener, not the caller's listener. Events sent through it
     * update mUser before they reach the caller.
     */
    protected UserStatusListener userListener;
    /**
     * The logged-in user. It is null before login and after a logout or failed login reported
     * through userListener, and every user-dependent call below checks it or reads it.
     */
    protected UserParam mUser;
    /**
     * The latest role and server data. setUserExtData always overwrites it, while notifyZone,
     * createRole and createExtData fill it only while it is still null.
     */
    protected UserExtData curPlayer;
    /**
     * Listener for the account-closing flow, set by closeAccountWithUserInfo(activity, listener).
     * It is public, so any code holding this instance can reach it.
     */
    public CallbackListener closeAccountListener;
    /**
     * Activity used by openMiniProgram and getOaid. It is set by setContext, or by login(activity,
     * anchorId) after the login call returns.
     */
    private Activity mAct;

    /**
     * Stores the activity for later calls that need one. The activity is kept until another call
     * replaces it.
     */
    public void setContext(Activity activity) {
        mAct = activity;
    }

    /**
     * Result of one qrcodeLogin request. It carries the server's code and message, or local code 1
     * for an empty response and 2 for a body that cannot be parsed.
     */
    public interface qrCodeNetworkRspCallback {
        void onResult(int code, String message);
    }

    /**
     * Wraps the caller's listener so that login events keep mUser in step. Success stores the
     * user, logout and failure clear it, and the other events are passed on unchanged. The wrapper
     * forwards every event to listener, so listener must not be null when an event arrives.
     */
    public void setUserListener(final UserStatusListener listener){
        this.userListener = new UserStatusListener() {
            @Override
            public void onLogout() {
                // Cleared before forwarding, so code in the caller's onLogout already sees
                // getUser() return null.
                mUser = null;
                listener.onLogout();
            }

            @Override
            public void onSwitchAccount() {
                listener.onSwitchAccount();
            }

            @Override
            public void onUserUpgrade(User user) {
                listener.onUserUpgrade(user);
            }

            @Override
            public void onAccountInvalid() {
                listener.onAccountInvalid();
            }

            @Override
            public void onLoginSuccess(UserParam user) {
                // Stored before forwarding, so calls made from inside the caller's onLoginSuccess
                // can use the user, for example getUserToken.
                mUser = user;
                listener.onLoginSuccess(user);
            }

            @Override
            public void onLoginFailed(ObraTixError error) {
                mUser = null;
                listener.onLoginFailed(error);
            }
        };
    }


    /**
     * Default has no channel info and returns null. Channel classes that have channel info
     * override it.
     */
    public ChannelInfo getChannelInfo() {
        return null;
    }

    /**
     * The value is stored even when null, which clears the current role. Only EnterServer and
     * CreateRole also send a report, and both reports send nothing unless a user is logged in.
     */
    @Override
    public void setUserExtData(final Activity activity ,final UserExtData extData) {
        curPlayer = extData;
        if (extData != null) {
            if (extData.dataType == UserExtData.Type.EnterServer) {
                notifyZone(activity, extData);
            } else if (extData.dataType == UserExtData.Type.CreateRole) {
                createRole(activity, extData);
            }
        }
    }

    /**
     * Delegates to the channel's one-argument login and then remembers the activity. Code that
     * runs inside login(activity) still sees the previous mAct. anchorId is not used here.
     */
    @Override
    public void login(Activity activity, int anchorId) {
        login(activity);
        mAct = activity;
    }

    @Override
    public void switchUser(Activity activity) {
    }

    @Override
    public void pay(Activity activity, OrderInfo orderModel, PayListener listener) throws IllegalStateException {

    }

    /**
     * Queries order history for the current mUser, which may be null if nobody is logged in.
     * Success, with its hasMore and nextPageOffset paging values, and failure are passed to
     * listener unchanged.
     */
    @Override
    public void queryHistoryOrders(final Activity activity, int queryPeriod, int pageSize, String pageToken, final OrderListListener listener) {
        ObraTixProxyHelper.queryHistoryOrder(activity, mUser, queryPeriod, pageSize, pageToken, new OrderListListener() {
            @Override
            public void onSuccess(List<HistoryOrderModel> historyOrderModels, boolean hasMore, String nextPageOffset) {
                listener.onSuccess(historyOrderModels, hasMore, nextPageOffset);
            }
            @Override
            public void onFailed(ObraTixError error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * cpServerArea is not used. The three protocol pages below all open with the same fixed second
     * argument and differ only in ProtocolType.
     */
    @Override
    public void showUserProtocol(Activity activity, int cpServerArea) {
        BSGameProtocolH5Activity
                .startActivity(activity, 1, ProtocolType.USER_PROTOCOL);
    }

    @Override
    public void showPrivacyProtocol(Activity activity, int cpServerArea) {
        BSGameProtocolH5Activity
                .startActivity(activity, 1, ProtocolType.PRIVACY_PROTOCOL);
    }

    @Override
    public void showUnregisterAccountProtocol(Context context) {
        BSGameProtocolH5Activity.startActivity(context, 1, ProtocolType.UNREGISTER_ACCOUNT);
    }

    /**
     * Returns the device id from DeviceUtil for the given activity. The value does not depend on
     * login state.
     */
    public String getUdid(Activity activity) {
        return DeviceUtil.getInstance(activity).getUdid();
    }

    /**
     * Answers synchronously. With no logged-in user it fails with code -1, otherwise it hands back
     * the stored mUser.
     */
    @Override
    public void getUserInfo(UserInfoListener userInfoListener) {
        if (mUser == null){
            userInfoListener.onFailed(new ObraTixError(-1,"获取用户信息失败"));
        }else{
            userInfoListener.onSuccess(mUser);
        }
    }

    @Override
    public void attachBaseContext(Context context) {
    }

    @Override
    public void onApplicationCreated(Application app) {
    }

    /**
     * Precondition check for callers that need a full role: curPlayer and both its serverInfo and
     * roleInfo must be set. Otherwise it throws IllegalStateException, which asks for
     * setUserExtData to be called properly.
     */
    protected void checkExtData() {
        if (curPlayer == null || curPlayer.serverInfo == null || curPlayer.roleInfo == null) {
            throw new IllegalStateException(
                    "请先正确的setUserExtData()");
        }
    }

    /**
     * The lifecycle hooks below are empty defaults, so a channel class overrides only the ones its
     * SDK needs.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,int resultCode, Intent data) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    /**
     * Builds role data from plain strings and reports server entry. It does nothing without a
     * logged-in user, and then curPlayer is not touched either.
     */
    @Override
    public void notifyZone(Activity activity, String roleId,String roleName, String cpServerId, String cpServerName) {
        if (mUser != null){
            ObraTixProxyHelper.doNotifyZone(activity,createExtData(
                    UserExtData.Type.EnterServer, roleId,roleName,cpServerId,cpServerName),mUser);
        }
    }

    /**
     * Same as notifyZone but reports role creation. It is also skipped when mUser is null.
     */
    @Override
    public void createRole(Activity activity, String roleId, String roleName, String cpServerId, String cpServerName) {
        if (mUser != null){
            ObraTixProxyHelper.doCreateRole(activity,createExtData(
                    UserExtData.Type.CreateRole, roleId,roleName,cpServerId,cpServerName),mUser);
        }
    }

    /**
     * Builds a new UserExtData from the role and CP server values plus serverId and serverName
     * from BSGameInfo. If no role is stored yet, a separate object with the same values becomes
     * curPlayer. An existing curPlayer is not replaced, so after the first report it keeps the
     * earlier role.
     */
    private UserExtData createExtData(UserExtData.Type type,String roleId ,String roleName,String cpServerId,String cpServerName) {
        if (curPlayer == null){
            curPlayer = new UserExtData(type,roleId,roleName,BSGameInfo.getInstance().serverId,
                    BSGameInfo.getInstance().serverName,cpServerId,cpServerName);
        }

        return new UserExtData(type,roleId,roleName,BSGameInfo.getInstance().serverId,
                BSGameInfo.getInstance().serverName,cpServerId,cpServerName);
    }

    /**
     * Reports server entry for ready-made data and fills curPlayer only if it is empty. Without a
     * logged-in user, nothing is stored or sent.
     */
    public void notifyZone(Activity activity, UserExtData extData) {
        if (mUser != null) {
            if (curPlayer == null) {
                curPlayer = extData;
            }
            ObraTixProxyHelper.doNotifyZone(activity, extData, mUser);
        }
    }

    /**
     * Reports role creation under the same rules as notifyZone(activity, extData).
     */
    public void createRole(Activity activity, UserExtData extData) {
        if (mUser != null) {
            if (curPlayer == null) {
                curPlayer = extData;
            }
            ObraTixProxyHelper.doCreateRole(activity, extData, mUser);
        }
    }

    /**
     * Default splash handling returns false, and the splash hooks that follow do nothing. Channel
     * classes override them when their SDK needs a splash step.
     */
    @Override
    public boolean onSplashCreate(Activity activity, Bundle savedInstanceState) {
        return false;
    }

    @Override
    public void onSplashStart(Activity activity) {

    }

    @Override
    public void onSplashRestart(Activity activity) {

    }

    @Override
    public void onSplashResume(Activity activity) {

    }

    @Override
    public void onSplashPause(Activity activity) {

    }

    @Override
    public void onSplashStop(Activity activity) {

    }

    @Override
    public void onSplashSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onSplashConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onSplashNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onSplashActivityResult(Activity activity, int requestCode, int resultCode, final Intent data) {

    }

    @Override
    public void onSplashDestroy(Activity activity) {

    }

    /**
     * BusinessInfo reads mUser and curPlayer each time the page asks, so later login changes are
     * visible. Closing the container reports success with an empty Bundle to a non-null listener. If opening throws, the error is only logged and listener is never called.
     */
    @Override
    public void openWebContainer(final Context context, String url, final boolean showTitleBar,Map<String,String>headers, final boolean showBackBtn, final CallbackListener<String> listener) {
        try {
            LogUtils.i("openWebContainer", " url：" + url);
            WebContainer.openWebContainer(url,showTitleBar,headers, new BusinessInfo() {
                @Override
                public String getUserInfo() {
                    return BusinessInfoInternal.getUserInfo(mUser, curPlayer);
                }

                @Override
                public String getGameInfo() {
                    return BusinessInfoInternal.getGameInfo(context);
                }

                @Override
                public String getDeviceInfo() {
                    return BusinessInfoInternal.getDeviceInfo(context);
                }
            }, new WebContainerListener() {
                @Override
                public void onWebContainerCloseCallback() {
                    if (listener != null) {
                        listener.onSuccess(new Bundle());
                    }
                }

                // When asked to open another app, the container only shows its message as a toast.
                // With a null context the request is dropped.
                @Override
                public void onWebContainerAskOpenThirdApp(String msg) {
                    if (context != null){
                        ToastUtil.showToast(context,msg);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e("openWebContainer err");
            e.printStackTrace();
        }
    }

    /**
     * Starts a mini program through MPLauncher, using mAct for resources. mAct must have been set
     * by setContext or login first, because every resource lookup dereferences it. The config URL
     * and path come from string resources found by name, while ids, keys and the SDK version come
     * from BSGameInfo and Constants.
     */
    @Override
    public void openMiniProgram(final String miniProgramAppId, final String miniProgramPath) {
        LogUtils.d("openMiniProgram:");
        MPLauncher.getInstance().launch(mAct, new MPConfigDelegate() {
            @Override
            public ArrayList<String> getConfigRequestUrl() {
                ArrayList<String> list = new ArrayList<>();
                // Looks up the string resource by name at call time. The list always holds exactly
                // this one URL.
                String requestUrl = mAct.getString(ResourceUtil.getStringId(mAct, "uo_mini_program_config_request_url"));
                LogUtils.d("openMiniProgram requestUrl:" + requestUrl);
                list.add(requestUrl);
                return list;
            }

            @Override
            public String getConfigRequestPath() {
                String requestPath = mAct.getString(ResourceUtil.getStringId(mAct, "uo_mini_program_config_request_path"));
                LogUtils.d("openMiniProgram requestpath:" + requestPath);
                return requestPath;
            }

            @Override
            public String getGameId() {
                return BSGameInfo.getInstance().appId;
            }

            @Override
            public String getCpId() {
                return BSGameInfo.getInstance().cpId;
            }

            @Override
            public String getChannelId() {
                return BSGameInfo.getInstance().channelId;
            }

            @Override
            public String getMiniProgramAppId() {
                return miniProgramAppId;
            }

            @Override
            public String getMiniProgramPath() {
                return miniProgramPath;
            }

            @Override
            public String getAppKey() {
                return BSGameInfo.getInstance().appkey;
            }

            @Override
            public int getMiniProgramType() {
                return 0;
            }

            @Override
            public String getSdkVersion() {
                return Constants.SDK_VER;
            }
        });
    }
    /**
     * Keeps the listener in closeAccountListener and shows the account-closing description dialog.
     * The dialog is given this instance.
     */
    public void closeAccountWithUserInfo(Activity activity, CallbackListener listener){
        closeAccountListener = listener;
        CloseAccountDescDialogFragment dialog = new CloseAccountDescDialogFragment(this);
        dialog.show(activity.getFragmentManager(), "CloseAccountDescDialogFragment");
    }
    /**
     * Shows the same dialog but leaves closeAccountListener unchanged, so a listener stored by an
     * earlier call stays in place.
     */
    @Deprecated
    public void closeAccountWithUserInfo(Activity activity){
        CloseAccountDescDialogFragment dialog = new CloseAccountDescDialogFragment(this);
        dialog.show(activity.getFragmentManager(), "CloseAccountDescDialogFragment");
    }

    @Override
    public void fetchUserMessages(CallbackListener callback) {

    }
    /**
     * Requires a logged-in user, because with mUser null this dereference throws
     * NullPointerException. scanLoginQRCode relies on its own catch to turn that into an error.
     */
    public  String getUserToken(){
        return mUser.user_token;
    }
    public  UserParam getUser(){
        return mUser;
    }


    /**
     * Sends a custom tracking event. Every extension value is turned into a string, and a null
     * extensions map sends an empty one.
     */
    public void trackEvent(String event_id,String page_name,String model_name,Map<String,Object> extensions){
        Map<String,String> newMap = new HashMap<>();
        if (extensions != null){
            for (Map.Entry<String,Object> entry : extensions.entrySet()){
                // String.valueOf turns a null value into the text "null" and numbers into their
                // decimal text, for example 3 becomes "3".
                newMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        try {
            // Exceptions from the tracker are printed and swallowed, so reporting never breaks the
            // caller.
            Track.getInstance().reportCustomEvent(true, page_name,event_id,model_name,"3",newMap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks DeviceUtil for the OAID and relays the value and the time it took. If callback or mAct
     * is null, nothing happens and callback is never called.
     */
    @Override
    public void getOaid(final OaidListener callback) {
        if (callback != null && mAct != null){
            DeviceUtil.getInstance(mAct).getOaid(new DeviceUtil.OAidCallBack() {
                @Override
                public void onResult(String oaid, long costTime) {
                    callback.onResult(oaid,costTime);
                }
            });
        }
    }
    /**
     * QR login from the game side. It scans a code, checks its ticket with the server, shows an
     * agree or refuse dialog and, after agreement, confirms the login. Every outcome reaches
     * callbackListener except the expired-code branch, which waits for a retry. It needs a current
     * activity and, for the network steps, a logged-in user.
     */
    @Override
    public void scanLoginQRCode(final CallbackListener callbackListener) {
        // The activity is taken once here for the scan-line color and the result dialogs. The
        // other steps call CommonUtils.getCurrentActivity() again each time, so they may see a
        // different activity if the top one changes.
        final Activity gameActivity = CommonUtils.getCurrentActivity();
        LogUtils.e("AbsGameSdk: scanLoginQRCode");
        QrConfig.Builder qrConfigBuilder = new QrConfig.Builder()
                .setScanLineColor(gameActivity.getResources().getColor(R.color.uo_color_FFFFFFFF))
                .setDisabledGallery(false);

        // Read once per scan, with a default of true. A denial during the first scan sets it to
        // false, so only later scans show the explanation dialog or open the settings page.
        final Boolean isFirstPopDialog = (Boolean) SPUtils.get(CommonUtils.getCurrentActivity(), "SCAN_QRCODE_AUTH_IS_FIRST", true); // 首次拉起权限授权
        QrWrapper.scanQRCode(CommonUtils.getCurrentActivity(), qrConfigBuilder.build(), new QrCodeInterceptor() {
            @Override
            public boolean askPermissionBefore(final QrCodeInterceptor.PermissionHandler permissionHandler) {
                if (isFirstPopDialog){
                    permissionHandler.askPermission();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommonUtils.getCurrentActivity());
                    builder.setTitle("提示");
                    builder.setMessage("请在设置中开启相机权限，以便正常使用扫一扫功能");
                    builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionHandler.askPermission();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionHandler.quit();
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                return true;
            }

            @Override
            public boolean whenPermissionDenied(QrCodeInterceptor.PermissionDeniedReason reason, final QrCodeInterceptor.PermissionHandler permissionHandler) {
                if (isFirstPopDialog){
                    SPUtils.put(CommonUtils.getCurrentActivity(),"SCAN_QRCODE_AUTH_IS_FIRST",false);
                }else{
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + CommonUtils.getCurrentActivity().getPackageName()));
                        CommonUtils.getCurrentActivity().startActivity(intent);
                    } catch (Throwable e) {
                    }
                }
                return false;
            }
        }, new IResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String ticket = "";
                // Only text that contains this login marker counts as a login code. Any other scan
                // result goes to the else branch and fails with 710008.
                if (result.contains("fromNative=biligameuo://portal/auth/login/qrcode")) {
                    // ===================二维码-登录-扫码成功====================
                    UOTrackUtil.reportProductEventWithArray("qrcode", "qrcode.api", new String[]{
                            "result", "success",
                            "type", "login",
                    });
                    // 扫描二维码：登录扫码
                    Map loginExtensions = new HashMap(); // 扩展字段
                    loginExtensions.put("api", "login");
                    UOTrackUtil.scanLoginQRCodeEvent("success", loginExtensions);
                    // Any exception in this block ends as error -1 with the unknown-error message.
                    // That includes a NullPointerException from getUserToken() when nobody is
                    // logged in. A malformed URI gets its own -1 message.
                    try {
                        URI uri = new URI(result);
                        String query = uri.getQuery();
                        // For example, a query a=1&ticket=T7 yields ticket T7. A query without
                        // ticket leaves ticket empty and takes the 710008 branch below.
                        Map<String, String> queryParams = getQueryParams(query);
                        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                            if (entry.getKey().equals("ticket")) {
                                ticket = entry.getValue();
                            }
                            // Every query parameter is also printed to standard output.
                            System.out.println(entry.getKey() + " = " + entry.getValue());
                        }
                        if (ticket.isEmpty()) {
                            ToastUtil.showToast(CommonUtils.getCurrentActivity(), "该信息无法处理");
                            callbackListener.onFailed(new ObraTixError(710008, "该信息无法处理"));
                            return;
                        }
                        // A final copy is made because the nested anonymous callbacks capture it.
                        final String finalTicket = ticket;
                        // =====================二维码-授权页访问====================
                        UOTrackUtil.reportProductEventWithArray("qrcodeauth", "qrcodeauth.view", new String[]{
                                "appid", BSGameInfo.getInstance().appId,
                        });
                        // Step 1 is the check request. Its result code picks one of the branches
                        // below, which run on the main thread.
                        qrcodeLogin(1, ticket, getUserToken(), new qrCodeNetworkRspCallback() {
                            @Override
                            public void onResult(int errCode, String errMessage) {
                                switch (errCode) {
                                    // Check passed. The authorization dialog decides what happens
                                    // next, and until a button is pressed the listener has not
                                    // been called.
                                    case 0:
                                        // 扫码校验成功，弹出二维码-登录-授权弹窗
                                        LoginQRCodeFragment.setConfigAndStart(gameActivity, new LoginQRCodeFragment.OnViewListener() {
                                            @Override
                                            public void onClick(int viewId) {
                                                if (viewId == ResourceUtil.getId(CommonUtils.getCurrentActivity(), "btn_qrcode_agree")) {
                                                    // Step 2 is the confirm request. Its outcome always
                                                    // goes to onSuccess, even for a non-zero code, with
                                                    // the code as a string under result and the text
                                                    // under message. The caller must therefore read
                                                    // result to know whether login succeeded.
                                                    qrcodeLogin(2, finalTicket, getUserToken(), new qrCodeNetworkRspCallback() {
                                                        @Override
                                                        public void onResult(int errorCode, String msg) {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("result", ""+errorCode);
                                                            bundle.putString("message", msg);
                                                            callbackListener.onSuccess(bundle);
                                                        }
                                                    });
                                                    // 点击确认按钮
                                                    UOTrackUtil.reportProductEventWithArray("qrcodeauth", "qrcodeauth.click", new String[]{
                                                            "click", "agree",
                                                    });
                                                    Map extensions = new HashMap(); // 扩展字段
                                                    extensions.put("click", "okAuthLogin");
                                                    UOTrackUtil.scanLoginQRCodeAuthEvent("click", extensions);

                                                } else if (viewId == ResourceUtil.getId(CommonUtils.getCurrentActivity(), "btn_qrcode_refuse")) {
                                                    // Refusing reports -103 as a failure. No confirm
                                                    // request is sent.
                                                    callbackListener.onFailed(new ObraTixError(-103, "取消登录"));
                                                    // 点击取消按钮
                                                    UOTrackUtil.reportProductEventWithArray("qrcodeauth", "qrcodeauth.click", new String[]{
                                                            "click", "refuse",
                                                    });
                                                    Map extensions = new HashMap(); // 扩展字段
                                                    extensions.put("click", "cancelled");
                                                    UOTrackUtil.scanLoginQRCodeAuthEvent("click", extensions);
                                                }
                                            }
                                        });
                                        break;
                                    case -400:
                                        ToastUtil.showToast(CommonUtils.getCurrentActivity(), "参数错误");
                                        callbackListener.onFailed(new ObraTixError(-400, "参数错误"));
                                        UOTrackUtil.reportProductEventWithArray("qrcodeauth", "qrcodeauth.view", new String[]{
                                                "resule", "error",
                                                "errMessage", "参数错误",
                                        });
                                        break;
                                    // Each of these five codes shows the retry window without
                                    // calling the listener. Pressing retry starts the whole scan
                                    // again with the same listener, so the caller hears only from
                                    // that new attempt. Other buttons cause no callback from this
                                    // code.
                                    case 900001:
                                    case 900002:
                                    case 900003:
                                    case 900004:
                                    case 900005:
                                        ToastUtil.showToast(CommonUtils.getCurrentActivity(), "二维码已失败");
                                        // 展示二维码失效提示窗口，点击重试按钮重新扫码
                                        LoginQRRetryFragment.setConfigAndStart(gameActivity, new LoginQRRetryFragment.OnViewListener() {
                                            @Override
                                            public void onClick(int viewId) {
                                                if (viewId == ResourceUtil.getId(CommonUtils.getCurrentActivity(), "btn_qrcode_retry")) {
                                                    scanLoginQRCode(callbackListener);
                                                }
                                            }
                                        });
                                        UOTrackUtil.reportProductEventWithArray("qrcodeauth", "qrcodeauth.view", new String[]{
                                                "resule", "error",
                                                "errMessage", errCode + "",
                                        });
                                        break;
                                    case 10002:
                                        ToastUtil.showToast(CommonUtils.getCurrentActivity(), "游戏不匹配，不能登录");
                                        callbackListener.onFailed(new ObraTixError(10002, "游戏不匹配，不能登录"));
                                        UOTrackUtil.reportProductEventWithArray("qrcodeauth", "qrcodeauth.view", new String[]{
                                                "resule", "error",
                                                "errMessage", "游戏不匹配，不能登录",
                                        });
                                        break;
                                    // Also reached by the local codes 1 and 2 from qrcodeLogin. An
                                    // empty or unparsable response is therefore reported with that
                                    // code and its message.
                                    default:
                                        ToastUtil.showToast(CommonUtils.getCurrentActivity(), "qrcode.login/check error ：" + errCode + "  " + errMessage);
                                        callbackListener.onFailed(new ObraTixError(errCode, errMessage));
                                        break;
                                }
                            }
                        });

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        callbackListener.onFailed(new ObraTixError(-1, "返回URL异常"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackListener.onFailed(new ObraTixError(-1, "未知异常"));
                    }
                } else {
                    // Non-login content shows a toast, fails with 710008 and sends a failed scan
                    // event.
                    ToastUtil.showToast(CommonUtils.getCurrentActivity(), "该信息无法处理");
                    callbackListener.onFailed(new ObraTixError(710008, "该信息无法处理"));
                    // ======二维码扫一扫无效======
                    Map failExtensions = new HashMap(); // 扩展字段
                    failExtensions.put("code", "710008");
                    failExtensions.put("message", "该信息无法处理");
                    UOTrackUtil.scanLoginQRCodeEvent("failed", failExtensions);
                }
            }

            @Override
            public void onFailed(QrException exception) {
                callbackListener.onFailed(new ObraTixError(exception.code, exception.getMessage()));
                // ========二维码失败上报========
                UOTrackUtil.reportProductEventWithArray("qrcode", "qrcode.api", new String[]{
                        "resule", "faial",
                        "error", exception.code + exception.getMessage(),
                });
                // ======二维码扫一扫无效======
                Map failExtensions = new HashMap(); // 扩展字段
                failExtensions.put("code", exception.code + "");
                failExtensions.put("message", exception.getMessage());
                UOTrackUtil.scanLoginQRCodeEvent("failed", failExtensions);
            }
        }, new ITrackData() {
            @Override
            public void scanTrackData(String argEvent, Map<String, String> extensions) {
                Map clickExtensions = new HashMap(); // 扩展字段
                if (argEvent.equals("page")) {
                    // 页面进入
                    clickExtensions.put("scanTrackData", "page");
                }else if (argEvent.equals("gallery")) {
                    // 调起相册
                    clickExtensions.put("scanTrackData", "gallery");
                    UOTrackUtil.reportProductEventWithArray("qrcode", "qrcode.click", new String[]{
                            "type", "gallery",
                    });
                } else if (argEvent.equals("finish")) {
                    // 退出页面
                    clickExtensions.put("scanTrackData", "finish");
                }
                UOTrackUtil.scanLoginQRCodeEvent("click", clickExtensions);
            }
        });
    }

    /**
     * 二维码扫码登录接口
     *
     * @param type     1:登录校验,2:登录确认
     * @param ticket   扫码返回内容
     * @param userToken 用户 token
     */
    private static void qrcodeLogin(final int type, final String ticket, final String userToken, final qrCodeNetworkRspCallback callback) {
        // The request runs in doInBackground, and onPostExecute delivers the result on the main
        // thread, so callback code may touch views. execute() uses AsyncTask's default executor.
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);
                LogUtils.i("QRCodeLogin  onPostExecute：", json);
                // An empty body becomes code 1. A body that is not JSON, or that lacks code or
                // message, becomes code 2, and that includes the error text set in doInBackground
                // after a failed request.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int errCode = jsonObject.getInt("code");
                        String errMessage = jsonObject.getString("message");
                        callback.onResult(errCode, errMessage);
                    } catch (JSONException e) {
                        callback.onResult(2, "json解析异常");
                        e.printStackTrace();
                    }
                } else {
                    callback.onResult(1, "接口请求失败");
                }
            }

            @Override
            protected String doInBackground(String... params) {
                String json = "";
                String url = "";
                try {
                    // Only types 1 and 2 select an endpoint. The callers in this class pass only
                    // those two values.
                    if (type == 1) {
                        url = "https://api.example/api/client/qrcode.login/check";
                    } else if (type == 2) {
                        url = "https://api.example/api/client/qrcode.login/confirm";
                    }
                    LogUtils.i("QRCodeLogin request url：", url);
                    HttpPost httpRequest = new HttpPost(url);
                    UONetUtil.addCommonHeaders(httpRequest);
                    // A form body with the ticket, user token and the game's ids from BSGameInfo.
                    // game_id and app_id both carry appId, and timestamp is the current time in
                    // milliseconds.
                    List<BasicNameValuePair> pairs = new LinkedList<>();
                    pairs.add(new BasicNameValuePair("ticket", ticket));
                    pairs.add(new BasicNameValuePair("user_token", userToken));
                    pairs.add(new BasicNameValuePair("cp_id", BSGameInfo.getInstance().cpId));
                    pairs.add(new BasicNameValuePair("game_id", BSGameInfo.getInstance().appId));
                    pairs.add(new BasicNameValuePair("app_id", BSGameInfo.getInstance().appId));
                    pairs.add(new BasicNameValuePair("channel_id", BSGameInfo.getInstance().channelId));
                    pairs.add(new BasicNameValuePair("timestamp", "" + System.currentTimeMillis()));
                    pairs.add(new BasicNameValuePair("sdk_version", BSGameInfo.getInstance().jalnoVelVersion));
                    // Called after every other pair has been added, so any signature it computes
                    // from the list covers all of them.
                    SignUtils.addSign(pairs);
                    httpRequest.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
                    // Runs the POST with the common headers added above and returns the body as
                    // text.
                    json = HttpManager.executeForString(CommonUtils.getCurrentActivity(), httpRequest);
                    LogUtils.i("QRCodeLogin response url：", url);
                } catch (Exception e) {
                    // The failure text set here is not JSON. onPostExecute therefore reports it as
                    // code 2, not as code 1 for an empty body.
                    if (type == 1) {
                        json = "/api/client/qrcode.login/check 请求错误";
                    } else if (type == 2) {
                        json = "/api/client/qrcode.login/confirm 请求错误";
                    }
                    e.printStackTrace();
                }
                return json;
            }
        }.execute();
    }

    /**
     * Returns a new array one longer than arr, with addItem at the end, and leaves arr unchanged.
     * For example, [3, 5] plus 7 gives [3, 5, 7]. A null arr throws NullPointerException.
     */
    public int[] addElement(int[] arr, int addItem) {
        int[] newArr = new int[arr.length + 1];
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        newArr[newArr.length - 1] = addItem;
        return newArr;
    }

    /**
     * Splits a query string into a key-to-value map. A null or empty query gives an empty map.
     */
    private Map<String, String> getQueryParams(String query) {
        Map<String, String> paramsMap = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return paramsMap;
        }
        // Each match is a non-empty key up to '=', followed by a value up to the next '&'. For
        // example, a=1&b=&c gives a to 1 and b to an empty string, and c is skipped because it has
        // no '='. The value is used as found, and java.net.URI.getQuery has already decoded
        // percent escapes.
        String regex = "([^&=]+)=([^&]*)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(query);
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            // A repeated key keeps its last value. For example, ticket=A&ticket=B gives B.
            paramsMap.put(key, value);
        }
        return paramsMap;
    }

    /**
     * Sends a BI event to the tracker. Exceptions are printed and swallowed, so the caller never
     * sees them.
     */
    @Override
    public void trackBIEvent(boolean realTime,String pageName,String logId,Map<String,String> map){
        try {
            Track.getInstance().reportBIEvent(realTime,pageName,logId,map);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Initializes LocationBridge with the game's appId, appkey and SDK version on every call
     * before the lookup. The result or error reaches locationManagerCallback from the library.
     */
    @Override
    public void getLocationInfo(Activity activity, LocationManagerCallback locationManagerCallback) {
        LocationBridge.init(activity,BSGameInfo.getInstance().appId,BSGameInfo.getInstance().appkey, "4",Constants.SDK_VER);
        LocationBridge.getLocationInfo(activity,locationManagerCallback);
    }

    /**
     * The library's (message, code) order is swapped into ObraTixError(code, message).
     * onComplete is ignored.
     */
    @Override
    public void requestCalendarPermission(Activity activity, String reason, final CallbackListener callbackListener) {
        GSCalendarManager.getInstance().requestCalendarPermission(activity, reason, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                callbackListener.onSuccess(bundle);
            }

            @Override
            public void onFailure(String message, int code) {
                callbackListener.onFailed(new ObraTixError(code, message));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Uses the same error mapping as requestCalendarPermission, for the library call that asks for
     * calendar permission and then adds the reminder. Title, description, times and eventId pass
     * through unchanged.
     */
    @Override
    public void requestCalendarPermissionAndAddReminder(Activity activity, String title, String description, long startTime, long endTime, int eventId, final CallbackListener callbackListener) {
        GSCalendarManager.getInstance().requestCalendarPermissionAndAddReminder(activity, title, description, startTime, endTime, eventId, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                callbackListener.onSuccess(bundle);
            }

            @Override
            public void onFailure(String message, int code) {
                callbackListener.onFailed(new ObraTixError(code, message));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Adds a reminder through the library without asking for permission first. Results and
     * failures are relayed in the same way as the calls above.
     */
    @Override
    public void addCalendarReminder(Activity activity, String title, String description, long startTime, long endTime, int eventId, final CallbackListener callbackListener) {
        GSCalendarManager.getInstance().addCalendarReminder(activity, title, description, startTime, endTime, eventId, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                callbackListener.onSuccess(bundle);
            }

            @Override
            public void onFailure(String message, int code) {
                callbackListener.onFailed(new ObraTixError(code, message));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Only checks calendar permission, passing reason through. The outcome is relayed to callback
     * with the same code and message mapping.
     */
    @Override
    public void checkCalendarPermission(Activity activity, String reason, final CallbackListener callback) {
        GSCalendarManager.getInstance().checkCalendarPermission(activity, reason, new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                callback.onSuccess(bundle);
            }

            @Override
            public void onFailure(String message, int code) {
                callback.onFailed(new ObraTixError(code, message));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Returns the same object as getUser, typed as User.
     */
    public User getmUser() {
        return mUser;
    }

    public UserExtData getCurPlayer() {
        return curPlayer;
    }

    /**
     * One order-creation run for a channel payment. onPreExecute shows a blocking progress dialog,
     * doInBackground builds the order on the server, and onPostExecute either reports failure to
     * listener or calls payOnChannelSdk. Each instance is an AsyncTask, so it can run only once.
     */
    public static abstract class PayTask extends AsyncTask<Void, Void, Void> {
        protected Activity activity;
        protected ObraTixError error;
        protected PayListener listener;
        protected OrderModel order;
        protected ProgressDialog dialog;

        /**
         * The dialog is created in onPreExecute, so the task must be started with execute or
         * executeCompat, both of which run onPreExecute first.
         */
        protected PayTask(Activity activity, OrderModel orderModel, PayListener listener) {
            this.activity = activity;
            this.listener = listener;
            this.order = orderModel;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(activity);
            dialog.setMessage("创建订单...");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("tradeNo", order.cp_out_trade_no);
                UOTrackUtil.trackPayEvent("createOrder", map);

                ObraTixProxyApi.doBuildOrder(activity.getApplicationContext(), order);
                // A return without bs_trade_no set still counts as failure -201, even though no
                // exception was thrown.
                if (order.bs_trade_no == null) {
                    error = new ObraTixError(-201, "订单创建失败");
                }
            } catch (ObraTixProxyApiException e) {
                // Only ObraTixProxyApiException is caught here. Its code and message become the
                // error.
                error = new ObraTixError(e.mCode, e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Map<String, String> map = new HashMap<>();
            map.put("tradeNo", order.cp_out_trade_no);
            dialog.dismiss();
            if (error != null) {
                map.put("code", String.valueOf(error.getErrorCode()));
                map.put("msg", error.getErrorMessage());
                UOTrackUtil.trackPayEvent("createOrderFail", map);
                listener.onFailed(error);

            } else {
                UOTrackUtil.trackPayEvent("createOrderSuccess", map);
                // payOnChannelSdk runs on the main thread, only after bs_trade_no was found to be
                // non-null.
                payOnChannelSdk();
            }
        }


        /**
         * From Honeycomb on, the default execute() runs tasks one after another. This call uses
         * the thread pool instead, so order creation does not wait behind other AsyncTasks.
         */
        @android.annotation.TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void executeCompat() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                super.execute();
            }
        }

        /**
         * The channel's own payment step. It is called once, only after order creation succeeded.
         */
        protected abstract void payOnChannelSdk();
    }

}

/*
 * Declares the whole set of calls a game makes into the SDK: application hooks, account flow,
 * payment, the in-app web container, calendar reminders, permissions, reporting, and forwarded
 * Activity lifecycle callbacks. The lifecycle callbacks come in two sets, one for the main game
 * Activity and one for a splash Activity. Nearly every result comes back through a listener
 * argument rather than a return value. Only getUdid, getChannelInfo and onSplashCreate return
 * something directly.
 */
package com.obratix.android.uo.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.base.commonlib.bridge.LocationManagerCallback;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.OaidListener;
import com.obratix.android.uo.shell.callback.ExiterListener;
import com.obratix.android.uo.shell.callback.InitListener;
import com.obratix.android.uo.shell.callback.OrderListListener;
import com.obratix.android.uo.shell.callback.PayListener;
import com.obratix.android.uo.shell.callback.UserInfoListener;
import com.obratix.android.uo.shell.callback.UserStatusListener;
import com.obratix.android.uo.shell.model.UserExtData;
import com.jalnovel.android.main.shell.model.ChannelInfo;
import com.jalnovel.android.main.shell.model.OrderInfo;

import java.util.List;
import java.util.Map;

public interface IGameSdkProxyCommon {

    /**
     * Takes the Application rather than an Activity, so it is the one entry point here that can be
     * called before any screen exists.
     */
    void onApplicationCreated(Application application);

    /**
     * Has the same name and argument as the framework hook that receives the base Context before
     * Application.onCreate.
     */
    void attachBaseContext(Context context);

    /**
     * Register this before login, logout or switchUser. Those methods return void and take no
     * listener, so UserStatusListener is the only way this interface reports their outcome.
     */
    void setUserListener(UserStatusListener loginListener);

    void login(Activity activity, int protocolStatus);

    /**
     * This is the one-argument form of the two-argument login overload above. The interface leaves
     * the meaning of that int to implementations.
     */
    void login(Activity activity);

    void logout(Activity activity);

    void switchUser(Activity activity);

    /**
     * The only result of initialisation is whatever InitListener receives.
     */
    void init(Activity activity, InitListener listener);

    /**
     * IllegalStateException is unchecked, so callers are not forced to catch it. A normal payment
     * outcome arrives through PayListener instead.
     */
    void pay(final Activity activity, final OrderInfo orderInfo, final PayListener listener) throws IllegalStateException;

    /**
     * The caller supplies the headers, title bar and back button flags. A String result comes back
     * through callbackListener.
     */
    void openWebContainer(final Context context, final String url, final boolean showTitleBar, final Map<String, String> headers, boolean showBackBtn, final CallbackListener<String> callbackListener);

    void setUserExtData(Activity activity, UserExtData roleInfo);

    String getUdid(Activity activity);

    void getUserInfo(UserInfoListener listener);

    void exit(final Activity activity, ExiterListener listener);

    /**
     * This method and the lifecycle methods that follow each match the Activity method of the same
     * name, with the Activity added as the first argument. A host Activity forwards each one from
     * its own override.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    /**
     * Start and end are long timestamps, and the reminder lead time is given in minutes. An
     * Integer result is delivered to callbackListener.
     */
    void addCalendarReminder(Activity activity, String title, String description,
                             long startTimestamp, long endTimestamp, int advanceMinutes, CallbackListener<Integer> callbackListener);

    void showUnregisterAccountProtocol(Context context);

    ChannelInfo getChannelInfo();

    /**
     * 关闭账号
     *
     * @param extStr        自定义字段
     * @param closeListener 执行结果回调
     */
    void closeAccountWithUserInfo(String extStr, CallbackListener<Integer> closeListener);

    /**
     * 扫描登录二维码
     *
     * @param callbackListener 回调监听器
     */
    void scanLoginQRCode(CallbackListener<String> callbackListener);

    /**
     * 打开小程序
     *
     * @param appId   小程序id
     * @param path    小程序路径
     */
    void openMiniProgram(String appId, String path);

    /**
     * 请求相关权限
     *
     * @param activity         activity
     * @param permissionJson   权限列表
     * @param callbackListener 回调监听器
     */
    void requestCalendarPermission(Activity activity, String permissionJson, CallbackListener<String[]> callbackListener);

    /**
     * 检测相关权限
     *
     * @param activity         activity
     * @param permissionJson   权限列表
     * @param callbackListener 回调监听器
     */
    void checkCalendarPermission(Activity activity, String permissionJson, CallbackListener<Integer> callbackListener);

    /**
     * 通过提供的值，向日历添加提醒，同时判断是否有相关权限
     *
     * @param activity 用于资源获取
     * @param title                        提醒标题
     * @param description                  提醒详情
     * @param beginTime                    开始时间
     * @param endTime                      结束时间
     * @param advanceTime                  提前多长时间提醒
     * @param addCalendarReminderCallback  添加日历提醒事件的回调
     */
    void requestCalendarPermissionAndAddReminder(Activity activity, String title, String description,
                                                 long beginTime, long endTime, int advanceTime, CallbackListener<Integer> addCalendarReminderCallback);

    /**
     * 展示平台用户协议页
     *
     * @param activity activity
     */
    void showUserProtocol(Activity activity, int type);

    /**
     * 展示平台隐私协议页
     *
     * @param activity activity
     */
    void showPrivacyProtocol(Activity activity, int type);

    /**
     * Matches Activity.onRequestPermissionsResult, so the host forwards the request code, the
     * permission names and the grant results unchanged.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * 上报区服及角色信息
     *
     * @param activity activity
     * @param roleId 角色 id
     * @param roleName 角色名称
     * @param cpServerId 区服id
     * @param cpServerName 区服名称
     */
    void notifyZone(Activity activity, String roleId, String roleName, String cpServerId, String cpServerName);

    /**
     * 创建角色流程
     */
    void createRole(Activity activity, String roleId, String roleName, String cpServerId, String cpServerName);

    /**
     * 获取通知栏消息
     */
    void fetchUserMessages(final CallbackListener<List<Map<String, String>>> commonCallback);

    /**
     * 查询历史订单
     */
    void queryHistoryOrders(Activity activity, int queryPeriod, int pageSize, String pageToken, OrderListListener listener);

    /***
     * 获取用户位置信息
     */
    void getLocationInfo(final Activity activity, final LocationManagerCallback locationCallback);

    /**
     * The OAID is delivered only through the listener; nothing is returned.
     */
    void getOaid(OaidListener listener);

    /**
     * The realTime flag comes first, followed by the page name, the event id and a flat String map
     * of parameters.
     */
    void trackBIEvent(boolean realTime,String pageName,String eventId,Map<String, String> parameters);


    /**
     * The splash set repeats the main lifecycle set for a separate splash Activity. Forwarding
     * into the wrong set would mix the two Activities' callbacks.
     */
    void onSplashConfigurationChanged(Activity activity, Configuration newConfig);

    /**
     * This is the only lifecycle method that returns a value. The meaning of the boolean is set by
     * implementations.
     */
    boolean onSplashCreate(Activity activity, Bundle savedInstanceState);

    void onSplashActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onSplashRestart(Activity activity);

    void onSplashResume(Activity activity);

    void onSplashPause(Activity activity);

    void onSplashStop(Activity activity);

    void onSplashDestroy(Activity activity);

    void onSplashNewIntent(Activity activity, Intent intent);

    void onSplashSaveInstanceState(Activity activity, Bundle outState);

    void onSplashStart(Activity activity);

}

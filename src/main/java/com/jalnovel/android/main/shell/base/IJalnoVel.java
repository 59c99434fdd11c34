package com.jalnovel.android.main.shell.base;

import android.app.Activity;
import android.content.Context;

import com.jalnovel.android.baselib.callback.JalnoVelListener;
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
import com.jalnovel.android.main.shell.model.LegacyGameInfo;
import com.jalnovel.android.main.shell.model.OrderInfo;
import com.jalnovel.android.main.shell.model.TrackType;

import java.util.HashMap;
import java.util.Map;

/**
 * 聚合SDK核心功能接口协议
 *
 */
public interface IJalnoVel extends IActivityLifecycleCallback,
        IApplicationLifecycleCallback, ISplashActivityLifecycle {
    /**
     * 初始化游戏
     *
     * @param activity     Activity 唯一实例界面
     * @param initListener 初始化回调
     */
    void init(Activity activity, InitListener initListener);

    /**
     * @param uri      外部协议
     * @param callback 拉起外部处理结果回调
     */
    void openUri(String uri, JalnoVelListener callback);

    /**
     * @return String对象
     */
    String getDeviceId(Activity activity);

    /**
     * @param activity Activity 唯一界面实例
     * @return String对象
     */
    String getAdInfo(Activity activity);

    /**
     * 登录
     *
     * @param activity Activity 唯一界面实例
     */
    void login(Activity activity);

    /**
     * 登录
     *
     * @param activity    Activity 唯一界面实例
     * @param switchState 登录方式
     */
    void login(Activity activity, int switchState);

    /**
     * 获取游戏配置信息
     *
     * @param activity Activity 唯一界面实例
     */
    LegacyGameInfo getLegacyGameInfo(Activity activity);

    /**
     * 账号注销
     *
     * @param activity Activity 唯一界面实例
     */
    void logout(Activity activity);

    /**
     * 切换账号
     *
     * @param activity Activity 唯一界面实例
     */
    void switchUser(Activity activity);

    /**
     * 退出
     *
     * @param activity Activity 唯一界面实例
     */
    void exit(Activity activity, ExiterListener callback);

    /**
     * 支付
     */
    void pay(Activity activity, OrderInfo orderInfo,
             PayListener payListener) throws IllegalStateException;

    /***
     * 分页查询订单接口
     */
    void queryHistoryOrders(Activity activity,
                            int currentPage,
                            int pageSize,
                            String orderType,
                            OrderListListener callback);

    /**
     * 同步游戏数据
     */
    void notifyGameData(Activity activity, GameData data);

    /**
     * 上传服务器数据
     */
    void notifyZone(Activity activity, String serverId,
                    String serverName, String cpServerId, String cpServerName);

    /**
     * @param context    上下文
     * @param eventName  事件名称
     * @param eventParam 事件参数
     */
    void trackEvent(final Context context,
                    TrackType trackType,
                    final String eventName,
                    final String eventId,
                    final String eventValue,
                    final Map<String, Object> eventParam);

    /**
     * @param context    触发主体
     * @param trackType  事件类型
     * @param eventName  事件名称
     * @param eventParam 事件参数
     */
    void trackEvent(Context context,
                    TrackType trackType,
                    String eventName,
                    Map<String, Object> eventParam);

    /**
     * The signature requires a HashMap, so a caller holding another Map type must copy its entries
     * into one.
     */
    void triggerAudioCheck(HashMap<String, String> paramsMap);

    /**
     * 获取用户信息
     *
     * @param userListener 回调
     */
    void getUserInfo(UserInfoListener userListener);

    /**
     * @param webCreateParam 透传参数
     * @param openUtils SDK相关参数透传
     * @param listener 回调监听
     */
    void openWebContainer(Context context, String webCreateParam, boolean relativeScreenCapture, Map<String, String> openUtils, boolean showSdkWebLocationView, JalnoVelListener listener);

    /**
     * 发送信息到Web容器
     *
     * @param webJson 待提交移动端字段信息
     */
    void sendMessageToWebContainer(String webJson);

    /**
     * 监听来自Web容器的信息
     *
     * @param messageCallback 回调到游戏侧
     */
    void listenMessageFromWebContainer(MessageCallback messageCallback);

    /**
     * 设置用户监听回调
     *
     * @param userListener 用户监听回调
     */
    void setUserListener(UserListener userListener);

    /**
     * 设置游戏扩展字段
     *
     * @param extraInfo 游戏扩展信息
     */
    void setGameExtraInfo(Map<String, String> extraInfo);

    /**
     * 创建游戏角色
     *
     * @param roleId     角色id
     * @param roleName   角色名
     * @param serverId   区服id
     * @param serverName 区服名
     */
    void createRole(Activity activity, String roleId, String roleName, String serverId, String serverName);

    /**
     * 设置网关Signal回调
     */
    void setXSignalCallback(XSignalCallback xSignalCallback);

    /**
     * 显示用户协议
     *
     * @param activity 唯一界面实例
     * @param type     协议类型
     */
    void showUserProtocol(Activity activity, int type);

    /**
     * 显示隐私协议
     *
     * @param activity 唯一界面实例
     * @param type     协议类型
     */
    void showPrivacyProtocol(Activity activity, int type);

    /**
     * Takes no listener and returns nothing, so the caller gets no result from this call itself.
     */
    void manageSub(Activity activity, String productId);

    /**
     * If the returned ChannelInfo has not had init(Context) run, every getter returns null.
     */
    ChannelInfo getChannelInfo();
}

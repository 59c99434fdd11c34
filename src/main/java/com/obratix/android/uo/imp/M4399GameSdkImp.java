/*
 * Connects the 4399 OperateCenter SDK to the AbsGameSdk contract. init configures and starts
 * OperateCenter and registers its global callbacks; the init callback can cache a logged-in 4399
 * user and call login. login either reuses that cached user or opens the 4399 login UI through
 * m4399Login. Every 4399 user that is accepted becomes a UserParam and goes to
 * ObraTixProxyHelper.doGetBSOpenId, and a wrapper listener relays that result to userListener. pay
 * turns an OrderInfo into an OrderModel, has doBuildOrder create the order, then starts a 4399
 * recharge in whole yuan. State shared across these calls: m4399User, age, isInit and a
 * SharedPreferences logout flag.
 */
package com.obratix.android.uo.imp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.User;

import com.obratix.android.uo.AbsGameSdk;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.ObraTixProxyHelper;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.OrderListener;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.shell.callback.ExiterListener;
import com.obratix.android.uo.shell.callback.InitListener;
import com.obratix.android.uo.shell.callback.OrderListListener;
import com.obratix.android.uo.shell.callback.PayListener;
import com.obratix.android.uo.shell.callback.UserStatusListener;
import com.obratix.android.uo.shell.model.ObraTixError;
import com.obratix.android.uo.shell.model.UserExtData;
import com.obratix.android.uo.utils.CommonUtils;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.SPUtils;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.jalnovel.android.main.shell.model.HistoryOrderModel;
import com.jalnovel.android.main.shell.model.OrderInfo;
import com.jalnovel.android.main.shell.model.PayResult;

import java.util.HashMap;
import java.util.List;

/**
 * 4399 渠道 SDK 接口实现
 */
public class M4399GameSdkImp extends AbsGameSdk {

    /**
     * Passed to compatNotch when init builds the OperateConfig.
     */
    private static final boolean GAME_COMPAT_NOTCH = true;
    /**
     * 用户年龄标记，默认不成年
     */
    private int age = 0;
    /**
     * 第一次初始化的时候需要登陆
     */
    private boolean isInit = true;

    /**
     * The 4399 user cached by the init auto-login callback and read by login to skip the 4399 UI;
     * cleared by the logout callback, while m4399Login never sets it.
     */
    private User m4399User;

    /**
     * Prefix for the tagged LogUtils calls below.
     */
    private String TAG = "M4399GameSdkImp::";
    /**
     * SPUtils key holding a boolean: logout() writes true before asking 4399 to log out, and a
     * successful m4399Login writes false.
     */
    public static String SP_HAS_CALL_LOGOUT = "sp_has_call_logout";

    @Override
    public void init(final Activity activity, final InitListener listener) {
        // Stores the BSGameInfo singleton in the inherited field so its orientation flag and
        // channelAppKey can be read while the config is built.
        info = BSGameInfo.getInstance();
        // 0 is sent for landscape and 1 for portrait, so a portrait game reaches
        // setOrientation(1).
        int orientation = 0;

        if (!info.isLandScape()) {    //竖屏
            orientation = 1;
        }

        // Debug is off, the float logo sits on the left and may tuck into the edge, and
        // channelAppKey is the game key.
        OperateConfig opeConfig = new OperateConfig.Builder(activity)
                .setDebugEnabled(false) // 打开调试模式，显示调试信息。游戏上线前，建议将此开关关闭
                .setOrientation(orientation) // 设置游戏横竖屏
                .setPopLogoStyle(OperateConfig.PopLogoStyle.POPLOGOSTYLE_ONE) // 设置4399浮标中的Logo图片样式
                .setPopWinPosition(OperateConfig.PopWinPosition.POS_LEFT) // 设置4399浮标在屏幕上显示的位置
                .setSupportExcess(true) // 设置浮标是否部分隐入屏幕边缘
                .setGameKey(info.channelAppKey)
                .compatNotch(GAME_COMPAT_NOTCH)
                .build();

        // The config is handed to OperateCenter before init is called, so init starts with this
        // orientation and key.
        OperateCenter.getInstance().setConfig(opeConfig);

        OperateCenter.getInstance().init(activity, new OperateCenter.OnInitGlobalListener() {
            /**
             * 初始化结果回调
             *
             * @param isLogin  初始化时是否已自动登录
             * @param userInfo 用户信息
             */
            @Override
            public void onInitFinished(boolean isLogin, User userInfo) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("result", true);
                // Success is reported as soon as the init callback fires, before any auto-login
                // handling, and this callback never reports an init failure.
                listener.onSuccess();

                UOTrackUtil.trackInitEvent("initSuccess");

                // Auto login runs only when 4399 says the user is already logged in and supplies
                // the user object; otherwise init only reports success.
                if (isLogin && userInfo != null) {
                    LogUtils.e("onInitFinished :" + userInfo.getUid());

                    LogUtils.e(TAG, "login1");
                    m4399User = userInfo;

                    // 这些游戏在尚未设置用户监听时不自动登录
                    if (BSGameInfo.getInstance().appId.equals("7289")|| BSGameInfo.getInstance().appId.equals("1597")|| BSGameInfo.getInstance().appId.equals("5034")) {
                        // For these three app ids, nothing is done with the auto-logged-in user
                        // while no userListener is set; m4399User stays cached, so a later login()
                        // can still reuse it.
                        if (userListener == null) {
                            LogUtils.e(TAG, "login2");
                            return;
                        }
                    }

                    // Maps the ID-card state into age, which login copies into annualRing: state 3
                    // or 4 gives 20, any other state (for example 0) gives 10.
                    switch (userInfo.getIdCardState()) {
                        case 3:
                        case 4:
                            age = 20;//成年
                            break;

                        default:
                            age = 10;//未成年
                            LogUtils.i("userInfo.getIdCardState: 未成年或无效");
                            break;
                    }

                    // On the first run isInit is still true when this reaches
                    // ChannelSupportImp.login.
                    login(activity);
                    LogUtils.e(TAG, "login3");
                }
            }


            /**
             * 登出回调
             *
             * @param fromUserCenter 是否从用户中心登出。
             */
            @Override
            public void onUserAccountLogout(boolean fromUserCenter) {
                LogUtils.e("onUserAccountLogout");
                // Dropping both users means the next login() cannot take the reuse path and goes
                // through the 4399 login UI.
                if (null != mUser) {
                    mUser = null;
                    m4399User = null;
                }

                // For app id 2304 the game's onLogout is posted 2000 ms later on the current
                // thread's Looper; every other app is told at once.
                if (BSGameInfo.getInstance().appId.equals("2304")) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.e("重生细胞；onUserAccountLogout");
                            if (null != userListener) {
                                userListener.onLogout();
                            }
                        }
                    },2000);
                } else {
                    if (null != userListener) {
                        userListener.onLogout();
                    }
                }
            }

            /**
             * 用户帐号切换完毕的回调。
             */
            @Override
            public void onSwitchUserAccountFinished(boolean success, User userInfo) {
                LogUtils.e("onSwitchUserAccountFinished");
                // 回调切换到登录
                if (null != userListener) {
                    userListener.onLogout();
                }
                // Each relay checks userListener when the callback fires, not when the wrapper is
                // made, so a listener set in between still gets the result; login failure with
                // code 500109 triggers logout instead of being forwarded.
                UserStatusListener tempUserListener = new UserStatusListener() {
                    @Override
                    public void onLoginSuccess(UserParam userParam) {
                        if (null != userListener) {
                            userListener.onLoginSuccess(userParam);
                        }
                    }

                    @Override
                    public void onLoginFailed(ObraTixError obraTixError) {
                        if (obraTixError.getErrorCode() == 500109) {
                            logout(activity);
                            return;
                        }
                        if (null != userListener) {
                            userListener.onLoginFailed(obraTixError);
                        }
                    }

                    @Override
                    public void onLogout() {
                        if (null != userListener) {
                            userListener.onLogout();
                        }
                    }

                    @Override
                    public void onSwitchAccount() {
                        if (null != userListener) {
                            userListener.onSwitchAccount();
                        }
                    }

                    @Override
                    public void onUserUpgrade(com.jalnovel.android.main.shell.model.User user) {
                        if (null != userListener) {
                            userListener.onUserUpgrade(user);
                        }
                    }

                    @Override
                    public void onAccountInvalid() {
                        if (null != userListener) {
                            userListener.onAccountInvalid();
                        }
                    }
                };
                // Empty strings go in the first and fourth slots; name, channel id, uid and state
                // come from the new 4399 user.
                UserParam param = new UserParam("", userInfo.getName(), BSGameInfo.getInstance().channelId, "", userInfo.getUid(), userInfo.getState());
                // Same mapping as in init, except that the result goes straight into annualRing.
                switch (userInfo.getIdCardState()) {
                    case 3:
                    case 4:
                        param.annualRing = 20;//成年
                        LogUtils.i("userInfo.getIdCardState: 成年");
                        break;

                    default:
                        param.annualRing = 10;//未成年
                        LogUtils.i("userInfo.getIdCardState: 未成年或无效");
                        break;
                }
                // The open-id result comes back through tempUserListener and is relayed from there
                // to the game.
                ObraTixProxyHelper.doGetBSOpenId(activity, tempUserListener, param);
            }
        });
    }

    /**
     * Sets user ext data.
     *
     * @param activity the activity
     * @param extData  the ext data
     */
    @Override
    public void setUserExtData(Activity activity, UserExtData extData) {
        // The base class is updated before curPlayer is replaced.
        super.setUserExtData(activity, extData);
        curPlayer = extData;
        // With null data only super and curPlayer are updated; otherwise the server id goes to
        // 4399 and the zone is reported and tracked.
        if (extData != null) {
            OperateCenter.getInstance().setServer(extData.serverInfo.id);
            notifyZone(activity, extData);
            UOTrackUtil.trackChannelEvent("notifyZone", null);
        }
    }

    /**
     * Login.
     *
     * @param activity the activity
     * @see AbsGameSdk
     */
    @Override
    public void login(final Activity activity) {
        // isInit tells ChannelSupportImp whether this is the first login; its callback decides
        // whether the cached 4399 user is reused or a fresh 4399 login is shown.
        ChannelSupportImp.login(activity, isInit, new CallListener() {
            @Override
            public void callLoginListener(boolean isChannelLogin) {
                // Reuse needs both the channel's go-ahead and a cached m4399User; isInit goes
                // false here, so later login() calls pass false.
                if (isChannelLogin && m4399User != null) {
                    isInit = false;
                    // Same relay as in the account-switch callback, including the logout on code
                    // 500109.
                    UserStatusListener tempUserListener = new UserStatusListener() {
                        @Override
                        public void onLoginSuccess(UserParam userParam) {
                            if (null != userListener) {
                                userListener.onLoginSuccess(userParam);
                            }
                        }

                        @Override
                        public void onLoginFailed(ObraTixError obraTixError) {
                            if (obraTixError.getErrorCode() == 500109) {
                                logout(activity);
                                return;
                            }
                            if (null != userListener) {
                                userListener.onLoginFailed(obraTixError);
                            }
                        }

                        @Override
                        public void onLogout() {
                            if (null != userListener) {
                                userListener.onLogout();
                            }
                        }

                        @Override
                        public void onSwitchAccount() {
                            if (null != userListener) {
                                userListener.onSwitchAccount();
                            }
                        }

                        @Override
                        public void onUserUpgrade(com.jalnovel.android.main.shell.model.User user) {
                            if (null != userListener) {
                                userListener.onUserUpgrade(user);
                            }
                        }

                        @Override
                        public void onAccountInvalid() {
                            if (null != userListener) {
                                userListener.onAccountInvalid();
                            }
                        }
                    };
                    // Built from the cached user in the same slot order as the other open-id
                    // calls.
                    UserParam param = new UserParam("", m4399User.getName(), BSGameInfo.getInstance().channelId, "", m4399User.getUid(), m4399User.getState());
                    // Uses the age that init last derived from the ID-card state rather than
                    // reading the state again.
                    param.annualRing = age;
                    ObraTixProxyHelper.doGetBSOpenId(activity, tempUserListener, param);
                } else {
                    // A channel refusal or a missing cached user falls through to the interactive
                    // 4399 login.
                    m4399Login(activity);
                }
            }
        });
    }

    /**
     * M4399 登陆
     *
     * @param activity
     */
    private void m4399Login(final Activity activity) {
        // Tracked before the 4399 login UI opens, so a loginStart without a later loginSuccess or
        // loginFail marks an unfinished attempt.
        UOTrackUtil.trackChannelEvent("loginStart", null);
        OperateCenter.getInstance().login(activity, new OperateCenter.OnLoginFinishedListener() {
            /**
             * 登陆结果回调
             *
             * @param success    登陆是否成功
             * @param resultCode 登陆结果状态码
             * @param userInfo   用户信息
             */
            @Override
            public void onLoginFinished(boolean success, int resultCode, final User userInfo) {
                LogUtils.e("success:" + success +"  resultCode" + resultCode);
                if (success == true) {
                    LogUtils.e(TAG, "login4");
                    // Clears the logout flag, because a new 4399 session now exists.
                    SPUtils.put(activity, SP_HAS_CALL_LOGOUT, false);
                    // Unlike the other relays, this one also tracks loginSuccess, and loginFail
                    // with the error message and code; the 500109 case logs out and returns before
                    // it reaches that tracking.
                    UserStatusListener tempUserListener = new UserStatusListener() {
                        @Override
                        public void onLoginSuccess(UserParam userParam) {
                            if (null != userListener) {
                                userListener.onLoginSuccess(userParam);
                            }
                            UOTrackUtil.trackChannelEvent("loginSuccess", null);
                        }

                        @Override
                        public void onLoginFailed(ObraTixError obraTixError) {
                            if (obraTixError.getErrorCode() == 500109) {
                                logout(activity);
                                return;
                            }
                            if (null != userListener) {
                                userListener.onLoginFailed(obraTixError);
                            }
                            HashMap<String, String> map = new HashMap<>();
                            map.put("msg", obraTixError.getErrorMessage());
                            map.put("code", obraTixError.getErrorCode() + "");
                            UOTrackUtil.trackChannelEvent("loginFail", map);
                        }

                        @Override
                        public void onLogout() {
                            if (null != userListener) {
                                userListener.onLogout();
                            }
                        }

                        @Override
                        public void onSwitchAccount() {
                            if (null != userListener) {
                                userListener.onSwitchAccount();
                            }
                        }

                        @Override
                        public void onUserUpgrade(com.jalnovel.android.main.shell.model.User user) {
                            if (null != userListener) {
                                userListener.onUserUpgrade(user);
                            }
                        }

                        @Override
                        public void onAccountInvalid() {
                            if (null != userListener) {
                                userListener.onAccountInvalid();
                            }
                        }
                    };
                    // The ID-card mapping is done for this user directly, because m4399Login never
                    // touches the age field.
                    UserParam param = new UserParam("", userInfo.getName(), BSGameInfo.getInstance().channelId, "", userInfo.getUid(), userInfo.getState());
                    switch (userInfo.getIdCardState()) {
                        case 3:
                        case 4:
                            param.annualRing = 20;//成年
                            LogUtils.i("userInfo.getIdCardState: 成年");
                            break;

                        default:
                            param.annualRing = 10;//未成年
                            LogUtils.i("userInfo.getIdCardState: 未成年或无效");
                            break;
                    }
                    // The open-id result comes back through this wrapper to userListener.
                    ObraTixProxyHelper.doGetBSOpenId(activity, tempUserListener, param);
                } else {
                    LogUtils.e(TAG, "login5");
                    if (null != userListener) {
                        // The 4399 result code becomes both the error code and the message suffix;
                        // code 7, for example, gives "登陆失败：7".
                        userListener.onLoginFailed(new ObraTixError(resultCode, "登陆失败：" + resultCode));
                    }
                    // After the listener has been told, result code 24 ends the whole process.
                    if (resultCode == 24) {
                        System.exit(0);
                    }
                }

            }
        });
    }

    /**
     * 查询合作方历史订单
     */
    @Override
    public void queryHistoryOrders(Activity activity, int query_period, int max_results, String nextPageToken, final OrderListListener callbackListener) {
        // Queries with the inherited mUser and relays success, with its paging token, and failure
        // to the caller unchanged.
        ObraTixProxyHelper.queryHistoryOrder(activity, mUser, query_period, max_results, nextPageToken, new OrderListListener() {
            @Override
            public void onSuccess(List<HistoryOrderModel> historyOrderModels, boolean isHasNext, String nextPageToken) {
                callbackListener.onSuccess(historyOrderModels, isHasNext, nextPageToken);
            }

            @Override
            public void onFailed(ObraTixError obraTixError) {
                callbackListener.onFailed(obraTixError);
            }
        });
    }

    @Override
    public void pay(final Activity activity, OrderInfo orderModel, final PayListener listener) throws IllegalStateException {
        int moneyAmount = orderModel.getAmount();
        String tradeNo = orderModel.getOutTradeNo();
        String subject = orderModel.getProductDesc();
        String extInfo = orderModel.getExtensionInfo();
        String productName = orderModel.getProductName();

        // The server id comes from BSGameInfo rather than from the order; amount, trade number,
        // description and extension info are copied over.
        OrderModel order = new OrderModel(orderModel.getUid(), orderModel.getRoleId(), orderModel.getRoleName(),
                BSGameInfo.getInstance().serverId, moneyAmount, orderModel.getGameMoney(), tradeNo, subject, extInfo);
        order.productName = productName;

        order.channel_sign = orderModel.getOrderSign();
        order.notify_url = orderModel.getNotifyUrl();

        // The product id goes into exactly one field: uo_product_id for single-pay orders,
        // product_id for all others.
        if (orderModel.isSinglePay()) {
            order.uo_product_id = orderModel.getProductId();
        } else {
            order.product_id = orderModel.getProductId();
        }
        doM4399Pay(activity, listener, order);
    }

    /**
     * M4399 支付
     *
     * @param activity
     */
    private void doM4399Pay(final Activity activity, final PayListener listener, OrderModel order) {
        // total_fee is divided by 100 with integer division, so 199 gives 1 and passes, while 99
        // gives 0 and is rejected with -203 before any order is built.
        int money = order.total_fee / 100;
        if (money <= 0) {
            listener.onFailed(new ObraTixError(-203, "不能低于1元"));
            return;
        }
        checkExtData();
        // The order is created first; only its success callback starts the 4399 recharge, so a
        // build failure reaches the listener without any 4399 UI.
        ObraTixProxyHelper.doBuildOrder(activity, order, new OrderListener() {
            @Override
            public void onSuccess(final OrderModel order) {
                // The amount is recomputed from the returned order's total_fee and truncated
                // again, so 199 is charged as 1 yuan; bs_trade_no is the order id passed to 4399.
                OperateCenter.getInstance().recharge(activity, order.total_fee / 100, order.bs_trade_no, order.productName, new OperateCenter.OnRechargeFinishedListener() {
                    /**
                     * 充值结果回调
                     *
                     * @param success 充值是否成功
                     * @param code 状态码
                     * @param msg 返回信息
                     */
                    @Override
                    public void onRechargeFinished(boolean success, int code, String msg) {
                        if (success) {
                            // The success result pairs the game's trade number with the order
                            // number from doBuildOrder.
                            listener.onSuccess(new PayResult(order.cp_out_trade_no, order.bs_trade_no));
                        } else {
                            // 4399's own code and message are passed through on a failed recharge.
                            listener.onFailed(new ObraTixError(code, msg));
                        }
                    }
                });
            }

            @Override
            public void onFailed(ObraTixError obraTixError) {
                listener.onFailed(obraTixError);
            }
        });
    }

    /**
     * Logout.
     */
    @Override
    public void logout(Activity activity) {
        // The flag is written before OperateCenter.logout, and the logout result then comes back
        // through onUserAccountLogout registered in init.
        SPUtils.put(activity, SP_HAS_CALL_LOGOUT, true);
        OperateCenter.getInstance().logout();
    }

    @Override
    public void closeAccountWithUserInfo(String extStr, CallbackListener callbackListener) {
        // extStr is not passed on; the two-argument overload gets the current activity from
        // CommonUtils.
        closeAccountWithUserInfo(CommonUtils.getCurrentActivity(), callbackListener);
    }

    /**
     * Exit.
     *
     * @param listener the listener
     * @see AbsGameSdk
     */
    @Override
    public void exit(Activity activity, final ExiterListener listener) {

        // onExit is called only when 4399 reports quit as true; if the player stays, the listener
        // gets nothing.
        OperateCenter.getInstance().shouldQuitGame(activity, new OperateCenter.OnQuitGameListener() {
            @Override
            public void onQuitGame(boolean quit) {
                LogUtils.e("onQuitGame:"+quit);
                if(quit){
                    listener.onExit();
                }
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        // Nothing 4399-specific is released here; teardown is left to AbsGameSdk.
        super.onDestroy(activity);
    }

}

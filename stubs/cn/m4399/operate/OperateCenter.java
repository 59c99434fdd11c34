/*
 * Stand-in: the 4399 channel sign-in and billing SDK (cn.m4399.operate), which no registry serves and
 * which can't reach its service here. Init answers at once; login signs in a user derived from the
 * configured game key and the device; logout and a user-centre account switch call back as the SDK does;
 * shouldQuitGame asks in a dialog and answers; recharge answers unpaid unless a test sets otherwise.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OperateCenter {
    /** Unpaid answer of the recharge stand-in. */
    public static final int RECHARGE_UNPAID = 6001;

    public interface OnInitGlobalListener {
        void onInitFinished(boolean isLogin, User userInfo);

        void onUserAccountLogout(boolean fromUserCenter);

        void onSwitchUserAccountFinished(boolean success, User userInfo);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int resultCode, User userInfo);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int code, String msg);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean quit);
    }

    private static final OperateCenter INSTANCE = new OperateCenter();
    private static boolean sRechargePaid;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private OperateConfig mConfig;
    private OnInitGlobalListener mGlobalListener;
    private User mUser;
    private String mServer;
    private int mAccount;

    public static OperateCenter getInstance() {
        return INSTANCE;
    }

    /** Only a test's own call makes recharge answer paid. */
    public static void setRechargePaidForTest(boolean paid) {
        sRechargePaid = paid;
    }

    public void setConfig(OperateConfig config) {
        mConfig = config;
    }

    public void init(Activity activity, OnInitGlobalListener listener) {
        mGlobalListener = listener;
        final User user = mUser;
        mMain.post(() -> listener.onInitFinished(user != null, user));
    }

    /**
     * Unlike the 4399 SDK, whose login shows its own sign-in screen, this stub signs in at once
     * with no UI and ignores the activity's screen. A missing or empty game key answers failure
     * with code 2.
     */
    public void login(Activity activity, OnLoginFinishedListener listener) {
        if (mConfig == null || mConfig.gameKey == null || mConfig.gameKey.isEmpty()) {
            mMain.post(() -> listener.onLoginFinished(false, 2, null));
            return;
        }
        mUser = signIn(activity);
        final User user = mUser;
        mMain.post(() -> listener.onLoginFinished(true, 0, user));
    }

    /** What the SDK's user centre does when the player switches to another account. */
    public void switchAccount(Activity activity) {
        mAccount++;
        mUser = signIn(activity);
        final User user = mUser;
        if (mGlobalListener != null) {
            mMain.post(() -> mGlobalListener.onSwitchUserAccountFinished(true, user));
        }
    }

    public void logout() {
        mUser = null;
        if (mGlobalListener != null) {
            mMain.post(() -> mGlobalListener.onUserAccountLogout(false));
        }
    }

    public void setServer(String server) {
        mServer = server;
    }

    /**
     * Unlike the 4399 SDK, which opens its payment screen, this stub shows nothing: the amount and
     * order number only go into the message, and productName is ignored. The answer is paid only
     * if setRechargePaidForTest(true) was called and a user is signed in.
     */
    public void recharge(Activity activity, int yuan, String orderNo, String productName, OnRechargeFinishedListener listener) {
        final boolean paid = sRechargePaid && mUser != null;
        mMain.post(() -> listener.onRechargeFinished(paid, paid ? 0 : RECHARGE_UNPAID,
                paid ? "充值成功 " + orderNo + " " + yuan + "元" : "未支付 " + orderNo));
    }

    public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (d, w) -> listener.onQuitGame(true))
                .setNegativeButton("取消", (d, w) -> listener.onQuitGame(false))
                .show();
    }

    /** A user derived from the game key, the device and the account chosen in the user centre. */
    private User signIn(Activity activity) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = mConfig.gameKey + "|" + device + "|" + mAccount;
        String uid = String.valueOf(Math.abs((long) seed.hashCode()) % 100000000L);
        String token = UUID.nameUUIDFromBytes((seed + "|" + System.nanoTime()).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return new User(uid, "4399_" + uid, token, 3);
    }
}

/*
 * Gives the game one entry point that forwards its SDK calls to an implementation the factory
 * supplies once, when the singleton is built. These calls cover lifecycle events, login, payment,
 * tracking, the web container and protocol screens. Lifecycle callbacks, login, logout, history
 * queries and exit return early on a null activity and post the forward to the UI thread. The
 * other calls forward on the calling thread. Every forward is skipped when no implementation was
 * resolved. The shell also keeps channel info, legacy game info and the application context
 * itself, so getChannelInfo and getLegacyGameInfo can answer without the delegate.
 */
package com.jalnovel.android.main.shell;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.jalnovel.android.baselib.callback.JalnoVelListener;
import com.jalnovel.android.baselib.model.JalnoVelError;
import com.jalnovel.android.main.shell.base.IJalnoVel;
import com.jalnovel.android.main.shell.bridge.GameSdkRealGamaSdkFactory;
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

public class JalnoVel implements IJalnoVel {
    /**
     * This holder is initialised on the first getInstance call. So the factory lookup in the
     * constructor runs then, exactly once, under thread-safe class initialisation.
     */
    private static final class InstanceHolder {
        final static JalnoVel instance = new JalnoVel();
    }

    private JalnoVel() {
        mJalnoVel = GameSdkRealGamaSdkFactory.getInstance().getRealGameSdk();
    }

    public static JalnoVel getInstance() {
        return InstanceHolder.instance;
    }
    /**
     * Assigned only in the constructor. It is null when the factory found no implementation; then
     * forwards are skipped and init reports a failure.
     */
    private IJalnoVel mJalnoVel;
    /**
     * Built once, either by init from the activity or lazily by getChannelInfo. Once it is
     * non-null, it is never rebuilt.
     */
    private ChannelInfo channelInfo;
    /**
     * Rebuilt from the activity on every init. getLegacyGameInfo replaces it with the delegate's
     * value when that value is non-null.
     */
    private LegacyGameInfo legacyGameInfo;
    /**
     * Set by attachBaseContext and then overwritten by onApplicationCreated with the Application.
     * Only getChannelInfo reads it.
     */
    private Context mApplicationContext;

    /**
     * channelInfo is built only if no earlier init or getChannelInfo call has set it, while
     * legacyGameInfo is rebuilt on every call. Without a delegate, the listener gets a
     * JalnoVelError with code -101 and an empty message instead of a forward.
     */
    @Override
    public void init(Activity activity, InitListener initListener) {
        if (channelInfo == null) {
            channelInfo = new ChannelInfo();
            channelInfo.init(activity);
        }

        legacyGameInfo = new LegacyGameInfo();
        legacyGameInfo.init(activity);
        if(mJalnoVel != null) {
            mJalnoVel.init(activity, initListener);
        } else {
            if (null != initListener) {
                initListener.onFailed(new JalnoVelError(-101, ""));
            }
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        // A null activity drops the event, because runOnUiThread needs an activity. On the UI
        // thread the runnable runs immediately; from any other thread it is queued.
        if (activity == null) {
            return;
        }

        // mJalnoVel is checked inside the runnable because it runs later on the UI thread.
        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onCreate(activity, bundle);
            }
        });

    }

    @Override
    public void onStart(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onStart(activity);
            }
        });

    }

    @Override
    public void onResume(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onResume(activity);
            }
        });

    }

    @Override
    public void onPause(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onPause(activity);
            }
        });

    }

    @Override
    public void onStop(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onStop(activity);
            }
        });

    }

    @Override
    public void onRestart(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onRestart(activity);
            }
        });

    }

    @Override
    public void onDestroy(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onDestroy(activity);
            }
        });

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onActivityResult(activity, requestCode, resultCode, data);
            }
        });

    }

    /**
     * The delegate only writes into the bundle before this method returns when the call is made on
     * the UI thread. From another thread, the write happens later.
     */
    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onSaveInstanceState(activity, bundle);
            }
        });

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onNewIntent(activity, intent);
            }
        });

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onWindowFocusChanged(activity, hasFocus);
            }
        });

    }

    @Override
    public void onBackPressed(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onBackPressed(activity);
            }
        });

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onConfigurationChanged(activity, configuration);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        });

    }

    @Override
    public void login(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.login(activity);
            }
        });

    }

    @Override
    public void login(Activity activity, int type) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.login(activity, type);
            }
        });

    }

    /**
     * Forwarded on the calling thread, unlike login. Without a delegate, the listener is never
     * called.
     */
    @Override
    public void getUserInfo(UserInfoListener listener) {
        if(mJalnoVel != null) {
            mJalnoVel.getUserInfo(listener);
        }
    }

    /**
     * Checks, in order, the cached value, then a new ChannelInfo built from the application
     * context, then the delegate's value. Example: called before init and before
     * attachBaseContext, with a delegate present. It caches and returns the delegate's
     * ChannelInfo, and a later init keeps it because channelInfo is no longer null. If none of the
     * three sources applies, it returns null and tries again on the next call.
     */
    @Override
    public ChannelInfo getChannelInfo() {
        if (channelInfo == null) {
            if (mApplicationContext != null) {
                channelInfo = new ChannelInfo();
                channelInfo.init(mApplicationContext);
            } else if(mJalnoVel != null) {
                channelInfo = mJalnoVel.getChannelInfo();
            }
        }
        return channelInfo;
    }

    @Override
    public void logout(Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.logout(activity);
            }
        });

    }

    /**
     * Unlike logout, there is no null-activity check and no UI-thread post. The activity reaches
     * the delegate as given.
     */
    @Override
    public void switchUser(Activity activity) {
        if(mJalnoVel != null) {
            mJalnoVel.switchUser(activity);
        }
    }

    @Override
    public void setUserListener(UserListener loginListener) {
        if(mJalnoVel != null) {
            mJalnoVel.setUserListener(loginListener);
        }
    }

    /**
     * The IllegalStateException is only declared; this shell throws nothing itself. Without a
     * delegate, the PayListener is never invoked.
     */
    @Override
    public void pay(Activity activity, OrderInfo orderModel, PayListener listener) throws IllegalStateException {
        if(mJalnoVel != null) {
            mJalnoVel.pay(activity, orderModel, listener);
        }
    }

    @Override
    public void sendMessageToWebContainer(String message) {
        if(mJalnoVel != null) {
            mJalnoVel.sendMessageToWebContainer(message);
        }
    }

    @Override
    public void listenMessageFromWebContainer(MessageCallback callback) {
        if(mJalnoVel != null) {
            mJalnoVel.listenMessageFromWebContainer(callback);
        }
    }

    @Override
    public void setXSignalCallback(XSignalCallback callback) {
        if(mJalnoVel != null) {
            mJalnoVel.setXSignalCallback(callback);
        }
    }

    @Override
    public void triggerAudioCheck(HashMap<String, String> params) {
        if(mJalnoVel != null) {
            mJalnoVel.triggerAudioCheck(params);
        }
    }

    @Override
    public void manageSub(Activity activity, String productId) {
        if(mJalnoVel != null) {
            mJalnoVel.manageSub(activity, productId);
        }
    }

    /**
     * queryPeriod, pageSize and pageToken are not checked here. They are passed through unchanged
     * inside the UI-thread runnable.
     */
    @Override
    public void queryHistoryOrders(Activity activity, int queryPeriod, int pageSize, String pageToken, OrderListListener listener) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.queryHistoryOrders(activity, queryPeriod, pageSize, pageToken, listener);
            }
        });
    }

    @Override
    public void notifyZone(Activity activity, String roleId, String roleName, String cpServerId, String cpServerName) {
        if(mJalnoVel != null) {
            mJalnoVel.notifyZone(activity, roleId, roleName, cpServerId, cpServerName);
        }
    }

    @Override
    public void createRole(Activity activity, String roleId, String roleName, String cpServerId, String cpServerName) {
        if(mJalnoVel != null) {
            mJalnoVel.createRole(activity, roleId, roleName, cpServerId, cpServerName);
        }
    }

    /**
     * Returns null when there is no delegate, as getAdInfo does, so callers must handle a null id.
     */
    @Override
    public String getDeviceId(Activity activity) {
        if (mJalnoVel != null) {
            return mJalnoVel.getDeviceId(activity);
        }
        return null;
    }

    @Override
    public String getAdInfo(Activity activity) {
        if (mJalnoVel != null) {
            return mJalnoVel.getAdInfo(activity);
        }
        return null;
    }

    @Override
    public void trackEvent(Context context, TrackType trackType, String eventKey, String pageName, String moduleName, Map<String, Object> eventParams) {
        if(mJalnoVel != null) {
            mJalnoVel.trackEvent(context, trackType, eventKey, pageName, moduleName, eventParams);
        }
    }

    @Override
    public void showUserProtocol(Activity activity, int cpServerArea) {
        if(mJalnoVel != null) {
            mJalnoVel.showUserProtocol(activity, cpServerArea);
        }
    }

    @Override
    public void showPrivacyProtocol(Activity activity, int cpServerArea) {
        if(mJalnoVel != null) {
            mJalnoVel.showPrivacyProtocol(activity, cpServerArea);
        }
    }

    /**
     * A null activity means the ExiterListener is never called, because the method returns before
     * anything is posted.
     */
    @Override
    public void exit(Activity activity, ExiterListener listener) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            if(mJalnoVel != null) {
                mJalnoVel.exit(activity, listener);
            }
        });

    }

    /**
     * Returns false without consulting the delegate. The other onSplash hooks below likewise do
     * nothing.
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
    public void onSplashActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onSplashDestroy(Activity activity) {

    }

    /**
     * This overload forwards to the delegate's four-argument trackEvent. It does not route through
     * the six-argument overload with null page and module names.
     */
    @Override
    public void trackEvent(Context context, TrackType trackType, String eventKey, Map<String, Object> eventParams) {
        if(mJalnoVel != null) {
            mJalnoVel.trackEvent(context, trackType, eventKey, eventParams);
        }
    }

    /**
     * The context is stored before the forward. That way getChannelInfo can build a ChannelInfo
     * from it even when no delegate exists.
     */
    @Override
    public void attachBaseContext(Context context) {
        this.mApplicationContext = context;
        if(mJalnoVel != null) {
            mJalnoVel.attachBaseContext(context);
        }
    }

    @Override
    public void onApplicationCreated(Application application) {
        this.mApplicationContext = application;
        if(mJalnoVel != null) {
            mJalnoVel.onApplicationCreated(application);
        }
    }

    /**
     * Takes any Context and is not posted to the UI thread. The url and extraParam are passed
     * through unchanged.
     */
    @Override
    public void openWebContainer(Context context, String url, boolean isFullScreen, Map<String, String> extraParam, boolean showToolbar, JalnoVelListener listener) {
        if(mJalnoVel != null) {
            mJalnoVel.openWebContainer(context, url, isFullScreen, extraParam, showToolbar, listener);
        }
    }

    @Override
    public void openUri(String uri, JalnoVelListener listener) {
        if(mJalnoVel != null) {
            mJalnoVel.openUri(uri, listener);
        }
    }

    @Override
    public void notifyGameData(Activity activity, GameData gameData) {
        if(mJalnoVel != null) {
            mJalnoVel.notifyGameData(activity, gameData);
        }
    }

    /**
     * The delegate is queried twice: once for the null test and once for the value, so the second
     * result is the one stored. If the delegate returns null, the copy built by init is kept. With
     * no init and no delegate value, the result is null.
     */
    @Override
    public LegacyGameInfo getLegacyGameInfo(Activity activity) {
        if(mJalnoVel != null && mJalnoVel.getLegacyGameInfo(activity) != null) {
            legacyGameInfo =  mJalnoVel.getLegacyGameInfo(activity);
        }

        return legacyGameInfo;
    }

    /**
     * Without a delegate, the extras are dropped rather than stored for later.
     */
    @Override
    public void setGameExtraInfo(Map<String, String> extra) {
        if (mJalnoVel != null) {
            mJalnoVel.setGameExtraInfo(extra);
        }
    }
}

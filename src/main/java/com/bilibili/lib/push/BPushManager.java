/*
 * Owns the active push registry and drives its lifecycle. enablePushService picks a registry
 * through RegistryManager, initialises and registers it, then schedules a one-minute check that
 * falls back to the strategy's default registry when no token has arrived. Until that happens the
 * registry is an EmptyPushRegistry, and getPushRegistry finishes start-up lazily once start has
 * been requested. The synchronized methods serialise registry swaps, user-token changes and event
 * reports. The delayed check runs on the main looper and the foreground-report retry runs on the
 * config executor.
 */
package com.bilibili.lib.push;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bilibili.lib.push.utils.ApplicationLifecycleHelper;
import com.bilibili.lib.push.utils.NotificationHelper;

import java.util.concurrent.TimeUnit;

final class BPushManager {

    private static final String TAG = "BPushManager";

    private final Application mContext;
    private final IPushBehavior mPushBehavior;

    private IPushRegistry mPushRegistry;
    /**
     * Set when the delayed degrade check is posted; nothing in this class clears it, so the check
     * is posted at most once per manager.
     */
    private volatile boolean isPushAutoDegrading = false;

    /**
     * True once enablePushService has run, so getPushRegistry can tell a registry that still has
     * to be created from one that was never requested.
     */
    private boolean isDoneStart = false;
    /**
     * Counts scheduled retries of reportEventForeground; it only grows, so the limit holds across
     * all calls.
     */
    private int retryCount = 0;

    BPushManager(Application context, IPushBehavior pushBehavior) {
        mContext = context;
        mPushBehavior = pushBehavior;
        // Placeholder so callers never get null before enablePushService picks a real registry.
        mPushRegistry = new EmptyPushRegistry();
    }

    synchronized void enablePushService() {
        isDoneStart = true;
        IPushSwitchStrategy switchStrategy = RegistryManager.getPushSwitchStrategy();
        // Only the placeholder is replaced, so repeated calls keep the chosen registry, while init
        // and registration below still run every time.
        if (mPushRegistry instanceof EmptyPushRegistry) {
            mPushRegistry = RegistryManager.createPushRegistry(this, switchStrategy.switchPushType(mContext));
        }
        // Same helper as onPushTokenRegisterSuccess, which passes true instead of false.
        RegistryManager.disablePushWithoutRegistered(mContext, mPushRegistry, switchStrategy.getDefaultType(), false);
        mPushRegistry.init();
        mPushRegistry.registerPushService(mContext);
        // Comes after registerPushService, so the one-minute wait measures the registration that
        // was just started.
        scheduleVerifyRegisterStatus();
    }

    synchronized void updateUserInfo(boolean hasSessionId) {
        if (hasSessionId) {
            mPushRegistry.registerUserToken(mContext);
        } else {
            mPushRegistry.unregisterUserToken(mContext);
        }
    }

    synchronized void reportEventRefreshStatus() {
        IPushRegistry registry = getPushRegistry();
        BPushReportHelper.reportEventRefreshStatus(mContext, new EventInfo(registry.getToken(mContext), registry.getPushType()));
    }

    synchronized void reportEventForeground() {
        // With a fresh count and a token that never appears, five retries run one second apart and
        // the fifth stops here, because the count is raised only after each retry's own call
        // returns.
        if (retryCount > 3) return;
        IPushRegistry registry = getPushRegistry();
        String token = registry.getToken(mContext);
        if (TextUtils.isEmpty(token)) {
            // Retries later instead of reporting an empty token; the retry re-enters this
            // synchronized method from the executor thread.
            BPush.getPushConfig().getExecutor().schedule(new Runnable() {
                @Override
                public void run() {
                    reportEventForeground();
                    retryCount++;
                }
            }, 1L, TimeUnit.SECONDS);
            return;
        }
        BPushReportHelper.reportEventForeground(mContext, new EventInfo(registry.getToken(mContext), registry.getPushType()));
    }

    synchronized void degradeToDefaultPush() {
        IPushRegistry defaultRegistry = RegistryManager.getPushSwitchStrategy().getDefaultType();
        // Does nothing without a default registry, when the current one already has the default
        // type, or when the config disables downgrade.
        if (defaultRegistry == null || defaultRegistry.getPushType() == mPushRegistry.getPushType() || !BPush.getPushConfig().enableDowngrade()) {
            return;
        }
        // Unregisters the current provider before dropping it; the default is then built,
        // initialised and registered as in enablePushService, but no new check is scheduled.
        mPushRegistry.unregisterPushService(mContext);
        mPushRegistry = RegistryManager.createPushRegistry(this, defaultRegistry);
        mPushRegistry.init();
        mPushRegistry.registerPushService(mContext);
        BPushLog.w(TAG, "degradeToDefaultPush");
    }

    synchronized IPushRegistry getPushRegistry() {
        // Finishes start-up if it was requested but the registry is still the placeholder;
        // enablePushService re-enters this object's lock.
        if ((mPushRegistry instanceof EmptyPushRegistry) && isDoneStart) {
            enablePushService();
        }
        return mPushRegistry;
    }

    private synchronized void scheduleVerifyRegisterStatus() {
        IPushRegistry defaultRegistry = RegistryManager.getPushSwitchStrategy().getDefaultType();
        // Skips when a check is already pending, no real registry is set, no default exists, or
        // the current registry already has the default type.
        if (isPushAutoDegrading || mPushRegistry instanceof EmptyPushRegistry || defaultRegistry == null || mPushRegistry.getPushType() == defaultRegistry.getPushType()) {
            return;
        }
        isPushAutoDegrading = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String token = mPushRegistry.getToken(mContext);
                // Degrades only when the token is still empty and the network is active, so an
                // offline device is not switched just for lacking a token.
                if (TextUtils.isEmpty(token) && Utils.isActiveNetwork(mContext)) {
                    BPushLog.e(TAG, "auto degrade to default push type");
                    BPushManager.this.degradeToDefaultPush();
                } else {
                    BPushLog.w(TAG, "has been register success");
                }
            }
        }, 60000); //1 分钟后检查 push 是否已拿到 token
    }

    Context getContext() {
        return mContext;
    }

    void resolveNotificationClicked(Context context, ClickInfo clickInfo) {
        // Writes -1 into the caller's ClickInfo, so both the click report and the behaviour
        // callback see -1 for an empty tas id.
        if (TextUtils.isEmpty(clickInfo.mTasId)) {
            clickInfo.mTasId = "-1";
        }
        IPushRegistry registry = getPushRegistry();
        BPushReportHelper.reportPushClick(context, registry.getPushType(), clickInfo.mTasId, registry.getToken(context), clickInfo.mExtra);
        BPush.clearBadge();

        // The behaviour receives the click content as the scheme, together with the foreground
        // state at click time.
        mPushBehavior.onNotificationMessageClicked(context, new BPushNotifyClickMessage(
            clickInfo.mContent,
            clickInfo.mTasId,
            ApplicationLifecycleHelper.isForegrounding()));
    }

    void onPushTokenRegisterSuccess() {
        IPushSwitchStrategy strategy = RegistryManager.getPushSwitchStrategy();
        // Runs once a provider reports its token, calling the same helper as enablePushService but
        // with true.
        RegistryManager.disablePushWithoutRegistered(mContext, mPushRegistry, strategy.getDefaultType(), true);
    }

    String getDefaultChannelId() {
        String channelName = BPush.getPushConfig().getNotificationChannelName();
        String channelDesc = BPush.getPushConfig().getNotificationChannelDescription();
        return NotificationHelper.getDefaultChannelId(mContext, channelName, channelDesc);
    }

}

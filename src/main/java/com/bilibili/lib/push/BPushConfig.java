/*
 * Push settings built by Builder, whose build also installs the static log, telemetry and
 * foundation delegates. Registries ask it for PushKeys, which name string resources read against a
 * Context when needed; a missing resource reads as empty and makes isValid false. It also derives
 * notification defaults from the app's own resources and package info, and lazily makes one
 * single-thread scheduled executor for the library.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gs.push.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Push library settings, made with {@link Builder}. Vendor keys are the push_* string resources.
 */
public class BPushConfig {

    private final IPushParams mPushParams;
    private final boolean mDebuggable;
    private final List<PushNotification> mNotificationChannels;
    private final boolean mEnableDowngrade;
    private final IPushSwitchStrategy mPushSwitchStrategy;
    /**
     * Volatile so the double-checked creation in getExecutor publishes a fully built executor to
     * other threads.
     */
    private volatile ScheduledExecutorService mExecutor;

    private BPushConfig(Builder builder) {
        mPushParams = builder.pushParams;
        mDebuggable = builder.debuggable;
        mNotificationChannels = builder.notificationChannels;
        mEnableDowngrade = builder.enableDowngrade;
        mPushSwitchStrategy = builder.pushSwitchStrategy;
    }

    public IPushParams getPushParams() {
        return mPushParams;
    }

    public boolean enableDowngrade() {
        return mEnableDowngrade;
    }

    public IPushSwitchStrategy getPushSwitchStrategy() {
        return mPushSwitchStrategy;
    }

    /**
     * Channels the vendors need created, e.g. OPPO's.
     */
    public List<PushNotification> getNotificationChannels() {
        return mNotificationChannels;
    }

    /**
     * One background thread for the library's own work, made on first use.
     */
    public ScheduledExecutorService getExecutor() {
        // The first check skips locking once the executor exists; the second, under the lock,
        // stops two threads that both saw null from making two executors.
        if (mExecutor == null) {
            synchronized (this) {
                if (mExecutor == null) {
                    // One thread, so submitted tasks run one at a time in submission order.
                    mExecutor = Executors.newSingleThreadScheduledExecutor();
                }
            }
        }
        return mExecutor;
    }

    public String getNotificationChannelName() {
        // Yields an empty string rather than throwing if the resource cannot be read.
        return readString(mPushParams.getContext(), R.string.system_default_channel);
    }

    public String getNotificationChannelDescription() {
        return null;
    }

    /**
     * The app icon, or the system's default app icon when the app has none.
     */
    public int getNotificationIconResId() {
        int icon = mPushParams.getContext().getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    /**
     * The launcher activity the badge belongs to; null when there is none.
     */
    public String getStartActivityName() {
        Context context = mPushParams.getContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch != null && launch.getComponent() != null ? launch.getComponent().getClassName() : null;
    }

    public PushKeys getPushMiKeys() {
        // Xiaomi, OPPO and vivo need both strings; Huawei, JPush and Honor pass 0 as the key,
        // which PushKeys treats as having no second key.
        return new PushKeys(R.string.push_xiaomi_appid, R.string.push_xiaomi_appkey);
    }

    public PushKeys getPushHwKeys() {
        return new PushKeys(R.string.push_huawei_appid, 0);
    }

    public PushKeys getPushJKeys() {
        return new PushKeys(R.string.push_jiguang_appid, 0);
    }

    public PushKeys getPushOppoKeys() {
        return new PushKeys(R.string.push_oppo_appkey, R.string.push_oppo_appsecret);
    }

    public PushKeys getPushVivoKeys() {
        return new PushKeys(R.string.push_vivo_appid, R.string.push_vivo_appkey);
    }

    public PushKeys getPushHonorKeys() {
        return new PushKeys(R.string.push_honor_appid, 0);
    }

    /**
     * Any failure to read, such as an id not present in the app's resources, yields an empty
     * string, which isValid then counts as unset.
     */
    static String readString(Context context, int resId) {
        try {
            return context.getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * One vendor's keys: an id and, where the vendor has one, a second key or secret.
     */
    public static class PushKeys {
        private final int mIdRes;
        private final int mKeyRes;

        PushKeys(int idRes, int keyRes) {
            mIdRes = idRes;
            mKeyRes = keyRes;
        }

        public String getAppId(Context context) {
            return readString(context, mIdRes);
        }

        public String getAppKey(Context context) {
            // Key resource 0 returns an empty string without touching resources.
            return mKeyRes == 0 ? "" : readString(context, mKeyRes);
        }

        public boolean isValid(Context context) {
            // Example: Huawei keys (key 0) are valid once the app id string is non-empty, while
            // Xiaomi keys need both strings non-empty; an invalid pair also logs the id resource
            // in hex.
            boolean valid = !TextUtils.isEmpty(getAppId(context)) && (mKeyRes == 0 || !TextUtils.isEmpty(getAppKey(context)));
            if (!valid) BPushLog.w("BPushConfig", "push keys not set: 0x" + Integer.toHexString(mIdRes));
            return valid;
        }
    }

    public static class Builder {
        private final IPushParams pushParams;
        private boolean debuggable;
        /**
         * Starts as an empty list and setNotificationChannels ignores null, so the config's
         * channel list is never null.
         */
        private List<PushNotification> notificationChannels = new ArrayList<>();
        private boolean enableDowngrade;
        private IPushSwitchStrategy pushSwitchStrategy;
        private BPushLog.Delegate logDelegate;
        private BPushNeurons.Delegate neuronsDelegate;
        private BPushFoundation.Delegate foundationDelegate;

        public Builder(IPushParams pushParams) {
            this.pushParams = pushParams;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder setNotificationChannels(List<PushNotification> channels) {
            if (channels != null) notificationChannels = channels;
            return this;
        }

        public Builder enableDowngrade(boolean enable) {
            this.enableDowngrade = enable;
            return this;
        }

        public Builder setLogDelegate(BPushLog.Delegate delegate) {
            this.logDelegate = delegate;
            return this;
        }

        public Builder setNeuronsDelegate(BPushNeurons.Delegate delegate) {
            this.neuronsDelegate = delegate;
            return this;
        }

        public Builder setFoundationDelegate(BPushFoundation.Delegate delegate) {
            this.foundationDelegate = delegate;
            return this;
        }

        public Builder setPushSwitchStrategy(IPushSwitchStrategy strategy) {
            this.pushSwitchStrategy = strategy;
            return this;
        }

        /**
         * Also installs the log, telemetry and foundation delegates.
         */
        public BPushConfig build() {
            // Runs on every build and replaces earlier delegates, with null when a setter was not
            // called; a later build therefore overrides an earlier one.
            BPushLog.sDelegate = logDelegate;
            BPushLog.sDebuggable = debuggable;
            BPushNeurons.sDelegate = neuronsDelegate;
            BPushFoundation.sDelegate = foundationDelegate;
            return new BPushConfig(this);
        }
    }
}

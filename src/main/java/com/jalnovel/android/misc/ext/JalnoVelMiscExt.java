/*
 * Exposes miscellaneous features (questionnaire, sharing, QR scanning and login, recaptcha, push,
 * live video, calendar reminders, landing pages, messages, event tracking and more) through one
 * process-wide object that forwards every call to an implementation of the same interface. That
 * implementation is fetched from the factory once, when the single instance is created on the
 * first getInstance() call, and held in a field that is never reassigned afterwards. Each method
 * checks the field for null and, when it is set, passes its arguments through unchanged. When it
 * is null the call does nothing, value-returning methods give null or false, and no listener or
 * callback passed in is invoked by this class.
 */
package com.jalnovel.android.misc.ext;

import android.app.Activity;
import android.graphics.Point;

import com.jalnovel.android.baselib.callback.JalnoVelListener;
import com.jalnovel.android.misc.ext.base.IJalnoVelMiscExt;
import com.jalnovel.android.misc.ext.bridge.JalnoVelMiscExtFactory;
import com.jalnovel.android.misc.ext.callback.LiveShareActionCallback;
import com.jalnovel.android.misc.ext.callback.LiveVideoActionCallback;
import com.jalnovel.android.misc.ext.callback.ShareResultListener;
import com.jalnovel.android.misc.ext.model.GameRecaptchaWindType;
import com.jalnovel.android.misc.ext.model.SceneOrientation;
import com.jalnovel.android.misc.ext.model.ShareParam;
import com.jalnovel.android.misc.ext.model.SharePlatform;

import java.util.List;
import java.util.Map;

/**
 * desc   : 杂项功能扩展，调用转发给工厂提供的实际实现
 */
public class JalnoVelMiscExt implements IJalnoVelMiscExt {

    /**
     * Receives every forwarded call; it is assigned only in the constructor, so a null obtained
     * there makes every method a no-op for the life of the process.
     */
    private IJalnoVelMiscExt mJalnoVelMiscExt = null;

    /**
     * Private so that getInstance() is the only way to reach the object; the factory is consulted
     * here, once, and not on each call.
     */
    private JalnoVelMiscExt() {
        mJalnoVelMiscExt = JalnoVelMiscExtFactory.getInstance().getRealGameSdk();
    }

    /**
     * Forwards only when a delegate exists; with none, the questionnaire is not shown and nothing
     * reports that it was skipped.
     */
    @Override
    public void showQuestionnaire(String roleId, String cpServerId) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.showQuestionnaire(roleId, cpServerId);
        }
    }

    /**
     * Leaves the choice of platform to the delegate, whereas the overload below names it; with no
     * delegate the listener receives no result at all.
     */
    @Override
    public void share(Activity activity, ShareParam shareParam, ShareResultListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.share(activity, shareParam, listener);
        }
    }

    @Override
    public void share(Activity activity, SharePlatform sharePlatform, ShareParam shareParam, ShareResultListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.share(activity, sharePlatform, shareParam, listener);
        }
    }

    @Override
    public void scanQrCode(JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.scanQrCode(listener);
        }
    }

    /**
     * Returns whatever the delegate gives, or null when there is none, so callers have to handle
     * null.
     */
    @Override
    public String getFingerprint() {
        if (null != mJalnoVelMiscExt) {
            return mJalnoVelMiscExt.getFingerprint();
        }
        return null;
    }

    @Override
    public void showRecaptcha(String url, GameRecaptchaWindType type, JalnoVelListener listener) {
        if (mJalnoVelMiscExt != null) {
            mJalnoVelMiscExt.showRecaptcha(url, type, listener);
        }
    }

    @Override
    public void startPush(JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.startPush(listener);
        }
    }

    @Override
    public void loginByQRCode(Activity activity) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.loginByQRCode(activity);
        }
    }

    @Override
    public void scanLoginQRCode(JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.scanLoginQRCode(listener);
        }
    }

    @Override
    public void openMiniProgram(String miniProgramUserName, String miniProgramPath) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.openMiniProgram(miniProgramUserName, miniProgramPath);
        }
    }

    @Override
    public void onGameAddiction(String eventId, Map<String, String> data, boolean appRestrictFirst) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.onGameAddiction(eventId, data, appRestrictFirst);
        }
    }

    /**
     * Answers false when no delegate exists, so a missing implementation looks the same as a
     * negative answer.
     */
    @Override
    public boolean isTaTAdChannel(Activity activity) {
        if (null != mJalnoVelMiscExt) {
            return mJalnoVelMiscExt.isTaTAdChannel(activity);
        }
        return false;
    }

    @Override
    public void doTaTUpdateGame(Activity activity, JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.doTaTUpdateGame(activity, listener);
        }
    }

    @Override
    public void openReview() {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.openReview();
        }
    }

    @Override
    public void refreshLiveVideoState(String cpServerId, String cpServerName, String roleId, String roleName) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.refreshLiveVideoState(cpServerId, cpServerName, roleId, roleName);
        }
    }

    /**
     * Passes both origins straight through; the false returned without a delegate cannot be told
     * apart from the delegate declining to open.
     */
    @Override
    public boolean openLiveVideo(Activity activity, Point portraitOrigin, Point landscapeOrigin) {
        if (null != mJalnoVelMiscExt) {
            return mJalnoVelMiscExt.openLiveVideo(activity, portraitOrigin, landscapeOrigin);
        }
        return false;
    }

    @Override
    public boolean openLiveVideo(Activity activity, Point origin, SceneOrientation orientation, String cardId) {
        if (null != mJalnoVelMiscExt) {
            return mJalnoVelMiscExt.openLiveVideo(activity, origin, orientation, cardId);
        }
        return false;
    }

    @Override
    public void setLivePanelOrigin(Point origin, SceneOrientation orientation) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.setLivePanelOrigin(origin, orientation);
        }
    }

    @Override
    public boolean reopenLiveVideoFromBackground() {
        if (null != mJalnoVelMiscExt) {
            return mJalnoVelMiscExt.reopenLiveVideoFromBackground();
        }
        return false;
    }

    @Override
    public void closeLiveVideo() {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.closeLiveVideo();
        }
    }

    /**
     * Nothing is stored here, so a callback registered while no delegate exists is lost and never
     * replayed.
     */
    @Override
    public void registerLiveVideoActionCallback(LiveVideoActionCallback callback) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.registerLiveVideoActionCallback(callback);
        }
    }

    /**
     * Hands the caller's own list object to the delegate; this class keeps no reference to it.
     */
    @Override
    public void setLiveShareActionCallback(List<Map<String, String>> shareList, LiveShareActionCallback shareActionCallback) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.setLiveShareActionCallback(shareList, shareActionCallback);
        }
    }

    /**
     * The result arrives only through the listener; with no delegate the listener is never called,
     * so code waiting on it gets no answer.
     */
    @Override
    public void getOaid(JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.getOaid(listener);
        }
    }

    @Override
    public void exchangeFreeUrl(Activity activity, String sourceUrl, JalnoVelListener listener) {
        if (mJalnoVelMiscExt != null) {
            mJalnoVelMiscExt.exchangeFreeUrl(activity, sourceUrl, listener);
        }
    }

    @Override
    public void fetchUserMessages(JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.fetchUserMessages(listener);
        }
    }

    @Override
    public void fetchUserRedDotInformation(JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.fetchUserRedDotInformation(listener);
        }
    }

    /**
     * realTime, the page name and the extensions map go through unchanged; with no delegate the
     * event is dropped, not queued.
     */
    @Override
    public void trackBIEvent(boolean realTime, String pageName, String eventId, Map<String, String> extensions) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.trackBIEvent(realTime, pageName, eventId, extensions);
        }
    }

    @Override
    public void triggerScreenMonitor(String triggerId, int duration, Map<String, String> extra) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.triggerScreenMonitor(triggerId, duration, extra);
        }
    }

    @Override
    public void getLocationInfo(Activity activity, JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.getLocationInfo(activity, listener);
        }
    }

    @Override
    public void requestLandingPageAssets(String roleId, String cpServerId, JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.requestLandingPageAssets(roleId, cpServerId, listener);
        }
    }

    @Override
    public void requestCalendarPermission(Activity activity, String title, JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.requestCalendarPermission(activity, title, listener);
        }
    }

    @Override
    public void checkCalendarPermission(Activity activity, String title, JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.checkCalendarPermission(activity, title, listener);
        }
    }

    /**
     * startTime, endTime and aheadTime are forwarded untouched, with no check of their order or
     * range here.
     */
    @Override
    public void addCalendarReminder(Activity activity, String title, String description, long startTime, long endTime, int aheadTime, JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.addCalendarReminder(activity, title, description, startTime, endTime, aheadTime, listener);
        }
    }

    /**
     * Forwarded as a single call, so the order of asking for permission and then adding the
     * reminder is left entirely to the delegate.
     */
    @Override
    public void requestCalendarPermissionAndAddReminder(Activity activity, String title, String description, long startTime, long endTime, int aheadTime, JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.requestCalendarPermissionAndAddReminder(activity, title, description, startTime, endTime, aheadTime, listener);
        }
    }

    @Override
    public void landingPageDidShow(String userLandingPageNo, String roleId, String cpServerId) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.landingPageDidShow(userLandingPageNo, roleId, cpServerId);
        }
    }

    @Override
    public void landingPageBtnClicked(String jumpForwardMode, String jumpForwardLink, String roleId, String cpServerId) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.landingPageBtnClicked(jumpForwardMode, jumpForwardLink, roleId, cpServerId);
        }
    }

    @Override
    public void openThirdApp(Activity activity, String schemeUrl, String webUrl, String packageName) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.openThirdApp(activity, schemeUrl, webUrl, packageName);
        }
    }

    @Override
    public void openSMSVerification(Activity activity, String roleId, String cpServerId, String actionName, String extra, JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.openSMSVerification(activity, roleId, cpServerId, actionName, extra, listener);
        }
    }

    @Override
    public void getUserVerificationInfo(Activity activity, JalnoVelListener listener) {
        if (null != mJalnoVelMiscExt) {
            mJalnoVelMiscExt.getUserVerificationInfo(activity, listener);
        }
    }

    /**
     * Returns the one shared instance; the first call triggers InstanceHolder's initialization,
     * which the JVM performs only once even when several threads call at the same time.
     */
    public static JalnoVelMiscExt getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Kept as a separate nested class so that loading JalnoVelMiscExt itself neither builds the
     * instance nor touches the factory.
     */
    private static final class InstanceHolder {
        /**
         * Built during InstanceHolder's class initialization; if the constructor throws, that
         * initialization fails and later getInstance() calls fail with NoClassDefFoundError.
         */
        static final JalnoVelMiscExt instance = new JalnoVelMiscExt();
    }

}

/*
 * Declares the whole extension feature set as one interface with no state and no default methods,
 * so an implementation must supply every method. Most calls report back asynchronously through
 * JalnoVelListener or a dedicated callback type. getFingerprint, isTaTAdChannel, both
 * openLiveVideo overloads and reopenLiveVideoFromBackground instead return their result directly.
 * Several methods also take the game's roleId and cpServerId.
 */
package com.jalnovel.android.misc.ext.base;

import android.app.Activity;
import android.graphics.Point;

import com.jalnovel.android.baselib.callback.JalnoVelListener;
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
 * 扩展功能接口
 */
public interface IJalnoVelMiscExt {
    void showQuestionnaire(String roleId, String cpServerId);
    /**
     * Both share overloads report through ShareResultListener; this one names no SharePlatform,
     * and the next one does.
     */
    void share(Activity activity, ShareParam shareParam, ShareResultListener listener);
    void share(Activity activity, SharePlatform sharePlatform, ShareParam shareParam, ShareResultListener listener);
    void scanQrCode(JalnoVelListener listener);
    String getFingerprint();
    /**
     * type is a GameRecaptchaWindType, and that enum declares no constants, so callers can only
     * pass null.
     */
    void showRecaptcha(String url, GameRecaptchaWindType type, JalnoVelListener listener);
    void startPush(JalnoVelListener listener);
    void loginByQRCode(Activity activity);
    void scanLoginQRCode(JalnoVelListener listener);
    void openMiniProgram(String miniProgramUserName, String miniProgramPath);
    void onGameAddiction(String eventId, Map<String, String> data, boolean appRestrictFirst);
    boolean isTaTAdChannel(Activity activity);
    void doTaTUpdateGame(Activity activity, JalnoVelListener listener);
    void openReview();
    void refreshLiveVideoState(String cpServerId, String cpServerName, String roleId, String roleName);
    /**
     * Returns a boolean and takes separate portrait and landscape origins; the next overload takes
     * one origin with its SceneOrientation and a cardId.
     */
    boolean openLiveVideo(Activity activity, Point portraitOrigin, Point landscapeOrigin);
    boolean openLiveVideo(Activity activity, Point origin, SceneOrientation orientation, String cardId);
    void setLivePanelOrigin(Point origin, SceneOrientation orientation);
    boolean reopenLiveVideoFromBackground();
    void closeLiveVideo();
    void registerLiveVideoActionCallback(LiveVideoActionCallback callback);
    /**
     * shareList is a list of String maps, and it is handed over in the same call as the callback.
     */
    void setLiveShareActionCallback(List<Map<String, String>> shareList, LiveShareActionCallback shareActionCallback);
    void getOaid(JalnoVelListener listener);
    void exchangeFreeUrl(Activity activity, String sourceUrl, JalnoVelListener listener);
    void fetchUserMessages(JalnoVelListener listener);
    void fetchUserRedDotInformation(JalnoVelListener listener);
    /**
     * pageName comes before eventId here, the reverse of trackEvent in GameSdkProxyCommonImp; both
     * are Strings, so swapping them still compiles.
     */
    void trackBIEvent(boolean realTime, String pageName, String eventId, Map<String, String> extensions);
    void triggerScreenMonitor(String triggerId, int duration, Map<String, String> extra);
    void getLocationInfo(Activity activity, JalnoVelListener listener);
    void requestLandingPageAssets(String roleId, String cpServerId, JalnoVelListener listener);
    void requestCalendarPermission(Activity activity, String title, JalnoVelListener listener);
    void checkCalendarPermission(Activity activity, String title, JalnoVelListener listener);
    /**
     * startTime and endTime are longs and aheadTime is an int; this interface fixes neither their
     * units nor how they relate.
     */
    void addCalendarReminder(Activity activity, String title, String description, long startTime, long endTime, int aheadTime, JalnoVelListener listener);
    /**
     * Takes exactly the parameters of addCalendarReminder, in the same order.
     */
    void requestCalendarPermissionAndAddReminder(Activity activity, String title, String description, long startTime, long endTime, int aheadTime, JalnoVelListener listener);
    void landingPageDidShow(String userLandingPageNo, String roleId, String cpServerId);
    void landingPageBtnClicked(String jumpForwardMode, String jumpForwardLink, String roleId, String cpServerId);
    void openThirdApp(Activity activity, String schemeUrl, String webUrl, String packageName);
    void openSMSVerification(Activity activity, String roleId, String cpServerId, String actionName, String extra, JalnoVelListener listener);
    void getUserVerificationInfo(Activity activity, JalnoVelListener listener);
}

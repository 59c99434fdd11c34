/*
 * Drives SocializeAPI's share panel and WeChat login under Robolectric. Every outcome is recorded
 * as one string in results, so each test asserts the exact answers and that each arrives once.
 * setUp initialises the API with an app id and an image downloader that always fails, then builds
 * a plain host activity. openPanel shares, checks that ShareWindow was started and launches it
 * from the same intent; the login tests do the same with WxLoginAssistActivity and answer through
 * BaseWXLoginEntryActivity. WeChatApp.install decides whether the SDK sees WeChat as installed.
 */
package com.base.socializelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.socializelib.config.SocializeConfig;
import com.base.socializelib.download.IImageDownloader;
import com.base.socializelib.interfcace.ILoginListener;
import com.base.socializelib.interfcace.ShareLisener;
import com.base.socializelib.login.WeChatLoginParam;
import com.base.socializelib.share.SharePanel;
import com.base.socializelib.share.shareparam.BaseShareParam;
import com.base.socializelib.ui.BaseWXLoginEntryActivity;
import com.base.socializelib.ui.page.ShareWindow;
import com.base.socializelib.ui.wx.WxLoginAssistActivity;
import com.obratix.android.uo.utils.ResourceUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The open SDK's classes carry no stack map frames; instrumenting them makes the JVM verifier accept them.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class SocializeAPITest {
    /**
     * Each listener call appends kind, message and code on one line, so comparing whole lists also
     * proves there are no extra or missing callbacks.
     */
    private final List<String> results = new ArrayList<>();
    private Activity game;
    private BaseShareParam param;

    private final ShareLisener shareLisener = new ShareLisener() {
        @Override
        public void onSuccess(String msg, int code) {
            results.add("success " + msg + " " + code);
        }

        @Override
        public void onFailure(String msg, int code) {
            results.add("failure " + msg + " " + code);
        }

        @Override
        public void onCancel(String msg, int code) {
            results.add("cancel " + msg + " " + code);
        }
    };

    private final ILoginListener loginListener = new ILoginListener() {
        @Override
        public void onWeChatLoginSuccess(String code) {
            results.add("login " + code);
        }

        @Override
        public void onFailure(String platform, String msg) {
            results.add("login failure " + platform + " " + msg);
        }
    };

    @Before
    public void setUp() {
        SocializeConfig config = new SocializeConfig();
        config.setWxAppId("wx0001");
        // No icon can be fetched here: the panel falls back to its own icons.
        config.setImageDownloader(new IImageDownloader() {
            @Override
            public void download(Context context, String url, String cacheDir, OnImageDownloadListener listener) {
                listener.onStart();
                listener.onFailed("offline");
            }
        });
        // Robolectric gives each test a fresh application, so init runs again in every setUp
        // before any getInstance call.
        SocializeAPI.init(RuntimeEnvironment.getApplication(), config);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        param = new BaseShareParam();
        param.setTitle("My game");
        param.setContent("Come and play");
        param.setTargetUrl("https://example.com/game");
    }

    /**
     * Platform names decide which items the panel shows, in list order; null is allowed and yields
     * an empty row.
     */
    private ActivityController<ShareWindow> openPanel(List<String> platforms) {
        SharePanel panel = new SharePanel();
        panel.setmPlatform(platforms);
        panel.setQqTitle("QQ");
        panel.setWxTitle("WeChat");
        panel.setTaptapTitle("TapTap");
        panel.setPageTitle("Share to");
        SocializeAPI.getInstance().share(game, panel, param, shareLisener);
        // The API only asks the host to start ShareWindow; building the activity from the recorded
        // intent is what actually runs it here.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ShareWindow.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShareWindow.class, intent).setup();
    }

    private ViewGroup items(Activity window) {
        // Ids are looked up by name through ResourceUtil, so the layout names must match these
        // strings.
        return window.findViewById(ResourceUtil.getId(window, "socialize_share_hsv"));
    }

    @Test
    public void panelShowsPlatformsAndClickSharesToThatPlatform() {
        ShareWindow window = openPanel(Arrays.asList("WEIXIN", "QQ", "TAPTAP")).get();
        ViewGroup row = items(window);
        assertEquals(3, row.getChildCount());
        assertEquals("Share to", ((TextView) window.findViewById(ResourceUtil.getId(window, "socialize_share_title"))).getText().toString());
        TextView name = row.getChildAt(1).findViewById(ResourceUtil.getId(window, "socialize_shareboard_pltform_name"));
        assertEquals("QQ", name.getText().toString());

        // Child 1 is the QQ item because items follow the platform list order.
        row.getChildAt(1).performClick();
        assertTrue(window.isFinishing());
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // The shared text joins title, content and target URL with newlines.
        assertEquals("My game\nCome and play\nhttps://example.com/game", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Success code 200 is reported when the send intent starts, with the platform name as the
        // message.
        assertEquals(Arrays.asList("success QQ 200"), results);
    }

    /** A game whose start of the QQ share screen the system refuses, as for a screen not open to other apps. */
    public static class RefusedShareGame extends Activity {
        /**
         * Only intents aimed at the QQ package throw; the ShareWindow launch and all other starts
         * go through.
         */
        @Override
        public void startActivity(Intent intent) {
            if ("com.tencent.mobileqq".equals(intent.getPackage())) {
                throw new SecurityException("Permission Denial: not exported");
            }
            super.startActivity(intent);
        }
    }

    @Test
    public void refusedShareScreenIsReportedAsFailure() {
        game = Robolectric.buildActivity(RefusedShareGame.class).setup().get();
        ShareWindow window = openPanel(Arrays.asList("QQ")).get();
        items(window).getChildAt(0).performClick();
        // The thrown SecurityException is reported as failure code 202 instead of escaping the
        // click.
        assertEquals(Arrays.asList("failure QQ 202"), results);
    }

    @Test
    public void weChatShareWithoutWeChatFails() {
        ShareWindow window = openPanel(Arrays.asList("WEIXIN", "QQ")).get();
        // Without WeChatApp.install the SDK finds no WeChat, and the same failure code 202 is
        // reported.
        items(window).getChildAt(0).performClick();
        assertEquals(Arrays.asList("failure WEIXIN 202"), results);
    }

    @Test
    public void cancelAnswers201Once() {
        ActivityController<ShareWindow> controller = openPanel(Arrays.asList("QQ"));
        // Cancel answers once; destroying the window afterwards must not add a second cancel.
        controller.get().findViewById(ResourceUtil.getId(controller.get(), "socialize_share_cancle")).performClick();
        controller.pause().stop().destroy();
        // Closing by the back key is a cancel too.
        ActivityController<ShareWindow> second = openPanel(Arrays.asList("QQ"));
        second.pause().stop().destroy();
        // Cancel messages are empty, hence the double space before 201.
        assertEquals(Arrays.asList("cancel  201", "cancel  201"), results);
    }

    @Test
    public void panelWithoutPlatformListOpensEmpty() {
        ShareWindow window = openPanel(null).get();
        // A null platform list gives no items and hides the dynamic area.
        assertEquals(0, items(window).getChildCount());
        LinearLayout dynamic = window.findViewById(ResourceUtil.getId(window, "socialize_dynamic_id"));
        assertEquals(android.view.View.GONE, dynamic.getVisibility());
    }

    /**
     * Starts login from the host and launches the assist activity it requested from the recorded
     * intent.
     */
    private WxLoginAssistActivity startWeChatLogin() {
        SocializeAPI.getInstance().login(game, new WeChatLoginParam("wx0001"), loginListener);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(WxLoginAssistActivity.class, intent).setup().get();
    }

    @Test
    public void weChatLoginAnsweredThroughBroadcast() throws Exception {
        // Installs WeChat with the signature the SDK verifies, so the auth request is sent rather
        // than refused.
        WeChatApp.install(game);
        WxLoginAssistActivity assist = startWeChatLogin();
        // The auth request went to WeChat.
        assertEquals("com.tencent.mm", shadowOf(assist).getNextStartedActivity().getComponent().getPackageName());

        // WeChat answers through the app's entry activity, which broadcasts the result.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "auth-code-1";
        // The entry activity is built but never set up; calling onResp alone is enough to
        // broadcast the answer.
        Robolectric.buildActivity(BaseWXLoginEntryActivity.class).get().onResp(resp);
        // Delivers the broadcast to the waiting assist activity on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("login auth-code-1"), results);
        assertTrue(assist.isFinishing());
    }

    @Test
    public void weChatLoginAnswerAfterReturningIsNotFollowedByFailure() throws Exception {
        WeChatApp.install(game);
        SocializeAPI.getInstance().login(game, new WeChatLoginParam("wx0001"), loginListener);
        ActivityController<WxLoginAssistActivity> assist = Robolectric.buildActivity(WxLoginAssistActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // The user is back from WeChat before its answer is delivered.
        assist.pause().resume();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "auth-code-2";
        Robolectric.buildActivity(BaseWXLoginEntryActivity.class).get().onResp(resp);
        // Advances the main looper two seconds so any delayed work queued on resume runs before
        // the check; the success must still be alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("login auth-code-2"), results);
        assertTrue(assist.get().isFinishing());
    }

    @Test
    public void weChatLoginWithoutWeChatFails() {
        // WeChat is not installed in this test, so the SDK cannot reach it.
        WxLoginAssistActivity assist = startWeChatLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("login failure WEIXIN 登录失败"), results);
        assertTrue(assist.isFinishing());
        // Nothing is started when WeChat is missing: the failure is reported and the assist closes
        // itself.
        assertNull(shadowOf(assist).getNextStartedActivity());
    }
}

/*
 * Drives the SDK's JalnoVel facade and its account, misc and cloud-storage extensions from inside
 * the example game under Robolectric, against the local server, and asserts on what the callbacks
 * report and what the server received. Every callback appends one line to the shared static
 * results list, and next() waits for and returns the first line the current test has not yet read,
 * tracked by the static cursor read. Before each test, startGame rebuilds the game activity and
 * binds the data-collection service, but it runs init and login only while the static user is
 * still null, so later tests reuse that first session. The letter prefixes set the run order under
 * NAME_ASCENDING, so m, n, o and p run after k's account switch and logout.
 */
package com.obratix.android.uo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.base.commonRisk.RiskActivity;
import com.bilibili.lib.push.HuaweiMessageActivity;
import com.example.game.ExampleGameActivity;
import com.example.game.ExampleGameApplication;
import com.example.game.ExampleSplashActivity;
import com.jalnovel.android.accountmgr.ext.base.IJalnoVelAccountMrgExt;
import com.jalnovel.android.baselib.callback.JalnoVelListener;
import com.jalnovel.android.baselib.model.JalnoVelError;
import com.jalnovel.android.cloudstorage.ext.JalnoVelCloudStorageExt;
import com.jalnovel.android.main.shell.JalnoVel;
import com.jalnovel.android.main.shell.bridge.GameSdkRealGamaSdkFactory;
import com.jalnovel.android.main.shell.callback.ExiterListener;
import com.jalnovel.android.main.shell.callback.InitListener;
import com.jalnovel.android.main.shell.callback.OrderListListener;
import com.jalnovel.android.main.shell.callback.PayListener;
import com.jalnovel.android.main.shell.callback.UserStatusListener;
import com.jalnovel.android.main.shell.model.HistoryOrderModel;
import com.jalnovel.android.main.shell.model.OrderInfo;
import com.jalnovel.android.main.shell.model.PayResult;
import com.jalnovel.android.main.shell.model.User;
import com.jalnovel.android.misc.ext.JalnoVelMiscExt;
import com.obratix.android.dc.service.DcUpService;
import com.obratix.android.uo.view.BSGameProtocolH5Activity;
import com.obratix.android.uo.view.JSBridge;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.StandInServer;
import localserver.UoBackendEndpoints;

/**
 * The jobs of the three facades, from the example game's start (its Application is the SDK's
 * BSGameApplication) against the local stand-ins. The SDK is one per process, so the tests run in order
 * and share the game's session: init and login happen once.
 */
@RunWith(RobolectricTestRunner.class)
// Its own instrumented packages give it a sandbox of its own: the SDK's singletons stay out of other tests.
@Config(application = ExampleGameApplication.class, instrumentedPackages = {"com.tencent.mm.opensdk", "com.example.game"})
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameSdkFacadeTest {
    // Static so that lines survive across test instances, because JUnit makes a new instance for
    // each test method. Synchronized because SDK answers may be appended from other threads, at
    // once or later. Lines are never removed; read marks how far they have been consumed.
    private static final List<String> results = Collections.synchronizedList(new ArrayList<>());
    // Set by onLoginSuccess and never cleared, not even by onLogout, so it stays non-null after
    // k's logout. startGame treats null as meaning that init and login have not yet run in this
    // process.
    private static User user;

    // The one process-wide instance, so every test instance drives the same SDK state.
    private final JalnoVel sdk = JalnoVel.getInstance();
    // Used by the init in startGame and by m_initRetriedAfterFailure, which reads the same "init
    // failed <code>" line shape.
    private final InitListener initResults = new InitListener() {
        @Override
        public void onSuccess() {
            results.add("init ok");
        }

        @Override
        public void onFailed(JalnoVelError error) {
            results.add("init failed " + error.getErrorCode());
        }
    };
    private Application app;
    private ActivityController<ExampleGameActivity> game;
    private Activity activity;
    private StandInServer server;

    // next() checks the condition again after this returns, so it copes with a wait that ends
    // before the condition holds.
    static void await(BooleanSupplier condition) {
        com.example.game.ExampleGameMain.await(condition);
    }

    /** The next answer not read yet (answers may come at once or later). */
    private static String next() {
        await(() -> results.size() > read);
        // Checked again after the wait: if no new line came, this returns null and leaves the
        // cursor where it was, so an assertEquals fails on null instead of an index error. For
        // example, with 3 lines and read at 2, it returns results.get(2) and read becomes 3.
        return results.size() > read ? results.get(read++) : null;
    }

    // Index of the first unread line. startGame sets it to results.size(), so each test reads only
    // lines produced after its own setup, and k moves it forward by hand.
    private static int read;

    // Lines read "<name> ok <bundle>" or "<name> failed <code>". Tests match on the prefix, and
    // i_cloudSaves parses archive_id out of the Bundle's toString.
    private static JalnoVelListener listener(String name) {
        return new JalnoVelListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                results.add(name + " ok " + bundle);
            }

            @Override
            public void onFailed(JalnoVelError error) {
                results.add(name + " failed " + error.getErrorCode());
            }
        };
    }

    // Counts the logged requests whose path ends with pathEnd. Callers assert at least 1, so
    // repeated requests over the shared session don't break them.
    private long received(String pathEnd) {
        return server.received.stream().filter(r -> r.path.endsWith(pathEnd)).count();
    }

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        // setup() takes the game activity through create, start and resume, so the SDK sees a live
        // activity before any call.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        activity = game.get();
        DcUpService data = Robolectric.buildService(DcUpService.class).create().get();
        // A bindService for DcUpService from the SDK gets the binder of the service built here, so
        // data-collection traffic reaches a real DcUpService in this process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DcUpService.class),
                data.onBind(new Intent(app, DcUpService.class)));
        // Runs once per process, because user stays set from the first login on.
        if (user == null) {
            sdk.init(activity, initResults);
            // Init must answer before the user listener is set and login starts; the listener is
            // registered first so that the login answer is caught.
            assertEquals("init ok", next());
            sdk.setUserListener(new UserStatusListener() {
                @Override
                public void onLoginSuccess(User u) {
                    user = u;
                    results.add("login " + u.uid);
                }

                @Override
                public void onLoginFailed(JalnoVelError error) {
                    results.add("login failed " + error.getErrorCode());
                }

                @Override
                public void onUserUpgrade(User u) {
                }

                @Override
                public void onSwitchAccount() {
                }

                @Override
                public void onLogout() {
                    results.add("logout");
                }

                @Override
                public void onAccountInvalid() {
                }
            });
            sdk.login(activity);
            // Only the start is checked, because the uid is assigned by the local server.
            assertTrue(next().startsWith("login 1"));
        }
        // The game activity is rebuilt for every test, so each new instance is reported resumed to
        // the SDK.
        sdk.onResume(activity);
        // Marks everything before this point as read, including the init and login lines from
        // setup.
        read = results.size();
    }

    /** Meta-data loaded at the start, init answered after config and activation, device id. */
    @Test
    public void a_startInitAndDeviceId() {
        assertEquals("7001", BSGameInfo.getInstance().appId);
        assertEquals("example_channel_game_key", BSGameInfo.getInstance().channelAppKey);
        assertTrue(received("/api/client/config") >= 1);
        assertTrue(received("/api/client/activate") >= 1);
        // 36 characters, the length of a hyphenated UUID string.
        assertEquals(36, sdk.getDeviceId(activity).length());
    }

    /** After the channel reports an init failure, a second init runs again and answers. */
    @Test
    public void m_initRetriedAfterFailure() throws Exception {
        java.lang.reflect.Field core = GameSdkProxyCommonImp.class.getDeclaredField("sInstance");
        core.setAccessible(true);
        Object shared = core.get(null);
        // sInstance is null only while the adapter is constructed; the shared core is put back
        // right after, so later tests keep it.
        core.set(null, null);
        // The channel implementation is overridden so that its init always fails with -101.
        GameSdkProxyAdapter adapter = new GameSdkProxyAdapter(new com.obratix.android.uo.imp.M4399GameSdkImp() {
            @Override
            public void init(Activity a, com.obratix.android.uo.shell.callback.InitListener l) {
                l.onFailed(new com.obratix.android.uo.shell.model.ObraTixError(-101, "channel init failed"));
            }
        });
        core.set(null, shared);
        adapter.init(activity, initResults);
        assertEquals("init failed -101", next());
        // A second init on the same adapter must reach the channel again instead of being skipped:
        // it answers the same failure, not silence.
        adapter.init(activity, initResults);
        assertEquals("init failed -101", next());
    }

    /** The channel user is bound to the stand-in's uid, getUserInfo answers it, and the
     * heartbeat started for the user carries the signal to the game. */
    @Test
    public void b_loginUserInfoAndSignal() throws Exception {
        assertNotNull(user.accessToken);
        sdk.getUserInfo(new com.jalnovel.android.main.shell.callback.UserInfoListener() {
            @Override
            public void onSuccess(User u) {
                results.add("info " + u.uid);
            }

            @Override
            public void onFailed(JalnoVelError error) {
                results.add("info failed");
            }
        });
        assertEquals("info " + user.uid, next());
        sdk.setXSignalCallback(b -> results.add("signal " + b.getString("signal")));
        // Makes the local server hand a signal for this uid to the heartbeat.
        localserver.DataCollectEndpoints.queueSignal(user.uid, null);
        // Reads results directly instead of through next(): the wait ends on any signal line, and
        // the assertion below then requires one that carries the uid.
        await(() -> results.stream().anyMatch(r -> r.startsWith("signal")));
        assertTrue(results.stream().anyMatch(r -> r.startsWith("signal") && r.contains(user.uid)));
    }

    /** Below 1 yuan is refused; an order is created, the channel answers unpaid, the order is listed. */
    @Test
    public void c_rolePayAndOrders() {
        sdk.createRole(activity, "r1", "Hero", "1601", "s1");
        sdk.notifyZone(activity, "r1", "Hero", "1601", "s1");
        await(() -> received("/api/client/createrole") >= 1 && received("/api/client/notify.zone") >= 1);
        assertTrue(received("/api/client/createrole") >= 1);
        PayListener pay = new PayListener() {
            @Override
            public void onSuccess(PayResult r) {
                results.add("paid " + r.getBsTradeNo());
            }

            @Override
            public void onFailed(JalnoVelError error) {
                results.add("pay failed " + error.getErrorCode());
            }
        };
        // Amounts are in fen: 50 is 0.50 yuan, under the 1-yuan floor, so the payment is refused
        // with -203.
        sdk.pay(activity, order("t-1", 50), pay);
        assertEquals("pay failed -203", next());
        // 600 fen is 6 yuan, which clears the floor. The channel's recharge answers unpaid because
        // no test switched paid answers on.
        sdk.pay(activity, order("t-2", 600), pay);
        assertEquals("pay failed " + cn.m4399.operate.OperateCenter.RECHARGE_UNPAID, next());
        sdk.queryHistoryOrders(activity, 30, 10, "", new OrderListListener() {
            @Override
            public void onSuccess(List<HistoryOrderModel> orders, boolean hasNext, String token) {
                results.add("orders " + orders.size() + " " + orders.get(orders.size() - 1).getOrderNo());
            }

            @Override
            public void onFailed(JalnoVelError error) {
                results.add("orders failed");
            }
        });
        // Exactly one order is listed: the refused t-1 never became one, so the only order is the
        // one made for t-2.
        assertTrue(next().startsWith("orders 1 UO"));
    }

    /** The protocol page's agree reaches ProtocolObserver and records consent. */
    @Test
    public void d_protocolAgree() {
        List<Object> seen = new ArrayList<>();
        ProtocolObserver.getInstance().addObserver((o, v) -> seen.add(v));
        sdk.showUserProtocol(activity, 1);
        // Robolectric only records startActivity, so the recorded intent is replayed into a real
        // build of the protocol page.
        BSGameProtocolH5Activity page = Robolectric.buildActivity(BSGameProtocolH5Activity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(page.getResources().getIdentifier("wv_uo_protocol", "id", page.getPackageName()));
        // The page loads asynchronously, so the test waits for a URL. Its protocol_type query
        // shows that argument 1 picked the user protocol.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("protocol_type=user_protocol"));
        ((JSBridge) shadowOf(web).getJavascriptInterface("JSBridge")).finishWithJson("{\"type\":1}");
        // Exactly one notification, carrying the type 1 from the JSON.
        assertEquals(Collections.singletonList(1), seen);
        assertTrue(page.isFinishing());
    }

    /** Messages both ways; the customer-service page opens in the container; closing answers. */
    @Test
    public void e_webContainerAndMessages() {
        sdk.listenMessageFromWebContainer(m -> results.add("web " + m));
        // A message sent from the web side through GsLogicEventHelper must arrive at the listener
        // registered above.
        com.gs.events.GsLogicEventHelper.sendMessageToNative("hi");
        assertEquals("web hi", next());
        // The object behind the factory must implement the account-manager extension; otherwise
        // the cast fails the test.
        IJalnoVelAccountMrgExt accountMgr = (IJalnoVelAccountMrgExt) GameSdkRealGamaSdkFactory.getInstance().getRealGameSdk();
        accountMgr.showCustomerService(activity, "r1", "Hero", "");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("http://game.example/sdk/aihelp/", page.getStringExtra("url"));
        // the customer-service page has no listener: closing it must not fail
        Robolectric.buildActivity(com.calvalio.webcontainer.outer.WebContainerActivity.class, page).setup().pause().stop().destroy();
    }

    /** Role info without server info still gives the page the uid. */
    @Test
    public void n_webUserInfoWithoutServer() {
        BSWebContainer container = BSWebContainer.getInstance();
        container.setUser(user);
        container.setUserExtData(new com.obratix.android.uo.shell.model.UserExtData(com.obratix.android.uo.shell.model.UserExtData.Type.EnterServer,
                new com.obratix.android.uo.shell.model.UserExtData.Role("r1", "Hero", 3), null));
        // BSWebContainerInfo is an inner class, so it is created through the container instance.
        String info = container.new BSWebContainerInfo(activity).getUserInfo();
        // Cleared before the assertion, so a failing check doesn't leave role data in the shared
        // container.
        container.setUserExtData(null);
        // The role's server part is null, yet the JSON must still hold role_name and uid. info is
        // passed as the failure message.
        assertTrue(info, info.contains("\"role_name\":\"Hero\"") && info.contains("\"uid\":\"" + user.uid + "\""));
    }

    /** The description dialog, then apply; the answer carries a voucher. */
    @Test
    public void g_closeAccountThenWaitingDialog() {
        IJalnoVelAccountMrgExt accountMgr = (IJalnoVelAccountMrgExt) GameSdkRealGamaSdkFactory.getInstance().getRealGameSdk();
        accountMgr.closeAccount("{}", listener("close"));
        // The fragment is added asynchronously, so the test waits for it and then looks it up by
        // tag.
        await(() -> activity.getFragmentManager().findFragmentByTag("CloseAccountDescDialogFragment") != null);
        DialogFragment desc = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CloseAccountDescDialogFragment");
        desc.getView().findViewById(activity.getResources().getIdentifier("btn_close_account_confirm", "id", activity.getPackageName())).performClick();
        String answer = next();
        // The close answer's Bundle text must hold voucher_no.
        assertTrue(answer, answer.startsWith("close ok") && answer.contains("voucher_no"));

        // close pending: the next login (code 500101) shows the waiting dialog; revoking logs in
        sdk.login(activity);
        await(() -> activity.getFragmentManager().findFragmentByTag("CloseAccountWaitingDialogFragment") != null);
        DialogFragment waiting = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CloseAccountWaitingDialogFragment");
        waiting.getView().findViewById(activity.getResources().getIdentifier("btn_close_account_revoke", "id", activity.getPackageName())).performClick();
        // Revoking completes the login with the same uid, because the account was only pending
        // closure.
        assertEquals("login " + user.uid, next());
    }

    /** The close-account tips request failing answers onFailed, not an empty success. */
    @Test
    public void o_closeTipsRequestFails() {
        java.util.LinkedList<String> hosts = Constants.httpList;
        // Every request host is replaced by one path under the local server that the request can't
        // be answered from, so the tips request fails; the finally block restores the list for
        // later tests.
        Constants.httpList = new java.util.LinkedList<>(Collections.singletonList(server.baseUrl() + "/none"));
        try {
            ObraTixProxyHelper.initUnregisterAccount(activity, new com.obratix.android.uo.callback.CallbackListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    results.add("tips ok " + bundle);
                }

                @Override
                public void onFailed(com.obratix.android.uo.shell.model.ObraTixError error) {
                    results.add("tips failed");
                }
            }, user.accessToken);
            assertEquals("tips failed", next());
        } finally {
            Constants.httpList = hosts;
        }
    }

    /** Kick-out: code 86154 opens the risk page; its answer re-binds with the temporary session. */
    @Test
    public void f_kickoutOpensRiskAndRebinds() throws Exception {
        // The local server answers this channel user's next bind with 86154.
        UoBackendEndpoints.answerNextBind(user.channelUid, 86154);
        sdk.login(activity);
        // getNextStartedActivity removes what it returns, so nextStarted keeps the newest intent.
        // Polling until it names RiskActivity leaves that intent in lastStarted for building the
        // page.
        await(() -> RiskActivity.class.getName().equals(nextStarted()));
        RiskActivity risk = Robolectric.buildActivity(RiskActivity.class, lastStarted).setup().get();
        com.calvalio.webcontainer.CommonWebView page = com.calvalio.webcontainer.WebContainerTest.finishLoad(risk,
                risk.getResources().getIdentifier("wv_gsc_risk", "id", risk.getPackageName()));
        // Calls finishWithJson the way the page would, with a temporary session token.
        com.calvalio.webcontainer.WebContainerTest.callFromPage(page, "finishWithJson", "{\"temp_session_token\":\"tmp1\"}");
        assertEquals("login " + user.uid, next());
        // The re-bind must post tmp1 as temp_session_token to bind.session.
        assertTrue(server.received.stream().anyMatch(r -> r.path.endsWith("/bind.session") && "tmp1".equals(r.form().get("temp_session_token"))));
    }

    // Kept between nextStarted polls, because each intent is consumed by the poll that returns it.
    private Intent lastStarted;

    private String nextStarted() {
        Intent i = shadowOf(app).getNextStartedActivity();
        if (i != null) {
            lastStarted = i;
        }
        // Null until any start has been seen. After that it is the newest start's class name: if
        // RiskActivity started and nothing started since, every poll returns RiskActivity's name.
        return lastStarted == null ? null : lastStarted.getComponent().getClassName();
    }

    /** A notification click reaches startPush's listener. */
    @Test
    public void h_pushClick() {
        JalnoVelMiscExt.getInstance().startPush(listener("push"));
        // Building the message activity with a task id and a scheme is how the test delivers the
        // notification click.
        Robolectric.buildActivity(HuaweiMessageActivity.class, new Intent(app, HuaweiMessageActivity.class)
                .putExtra("task_id", "7").putExtra("scheme", "game://mail")).setup();
        assertTrue(next().startsWith("push ok"));
    }

    /** Upload, list, download the same bytes, delete. */
    @Test
    public void i_cloudSaves() throws Exception {
        // Points cloud storage at the local server's /cloud-storage path.
        com.gs.cloudstorage.CSConfig.resetHosts(Collections.singletonList(server.baseUrl() + "/cloud-storage"));
        JalnoVelCloudStorageExt cloud = JalnoVelCloudStorageExt.getInstance();
        File save = new File(app.getFilesDir(), "s.dat");
        Files.write(save.toPath(), "gold=9".getBytes(StandardCharsets.UTF_8));
        cloud.uploadArchive(activity, save.getPath(), "n", 60, "1", listener("up"));
        String up = next();
        assertTrue(up, up.startsWith("up ok"));
        // The id runs up to the next comma, brace or bracket. For example, "up ok
        // Bundle[{archive_id=a7, size=6}]" gives "a7". With no match, replaceAll returns the whole
        // line.
        String id = up.replaceAll(".*archive_id=([^,}\\]]+).*", "$1");
        File copy = new File(app.getFilesDir(), "c.dat");
        cloud.downloadArchive(activity, id, copy.getPath(), listener("down"));
        assertTrue(next().startsWith("down ok"));
        assertEquals("gold=9", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        cloud.deleteArchive(activity, id, listener("del"));
        assertTrue(next().startsWith("del ok"));
        // After the delete, downloading the same id must fail.
        cloud.downloadArchive(activity, id, copy.getPath(), listener("down"));
        assertTrue(next().startsWith("down failed"));
    }

    /** Tracking, OAID, location, calendar permission and reminder, screen monitor. */
    @Test
    public void j_miscExtras() {
        JalnoVelMiscExt misc = JalnoVelMiscExt.getInstance();
        misc.getOaid(listener("oaid"));
        assertTrue(next().startsWith("oaid ok"));
        misc.getLocationInfo(activity, listener("loc"));
        // Only code=-1 in the Bundle text is checked, whichever callback carried it.
        assertTrue(next().contains("code=-1"));
        // Both calendar permissions are granted first, so the check reports grantCode=1.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        misc.checkCalendarPermission(activity, "{}", listener("cal"));
        assertTrue(next().contains("grantCode=1"));
        // One day ahead (86,400,000 ms), and the event lasts one hour (3,600,000 ms).
        long start = System.currentTimeMillis() + 86400000L;
        misc.addCalendarReminder(activity, "Guild war", "", start, start + 3600000L, 15, listener("reminder"));
        assertTrue(next().startsWith("reminder ok"));
        // Reads the Reminders table back, so the test proves a row was written and not just that
        // ok was answered; the first row's MINUTES must be the 15 that was passed.
        try (android.database.Cursor reminder = app.getContentResolver().query(android.provider.CalendarContract.Reminders.CONTENT_URI,
                new String[]{android.provider.CalendarContract.Reminders.MINUTES}, null, null, null)) {
            assertTrue(reminder.moveToFirst());
            assertEquals(15, reminder.getInt(0));
        }
        misc.triggerScreenMonitor("boss", 100, new java.util.HashMap<>());
        // init fetched the hot config, which switches remote tracking on: the event reaches the tracking stand-in
        sdk.trackEvent(activity, null, "level_up", "battle", "main", new java.util.HashMap<>());
        await(() -> localserver.TrackingEndpoints.row("level_up") != null);
        assertNotNull(localserver.TrackingEndpoints.row("level_up"));
    }

    /** A channel account switch logs out and logs the new user in; logout; exit asks and answers. */
    @Test
    public void k_switchLogoutAndExit() {
        String first = user.uid;
        // The channel's user-centre switch signs in a different account, so the SDK reports a
        // logout and then a login with a new uid.
        cn.m4399.operate.OperateCenter.getInstance().switchAccount(activity);
        // Waits for user to change, which onLoginSuccess does when the new login lands.
        await(() -> !first.equals(user.uid));
        assertTrue(results.contains("logout"));
        assertTrue(!first.equals(user.uid));
        // Skips the lines the switch produced, so next() reads only the explicit logout.
        read = results.size();
        sdk.logout(activity);
        assertEquals("logout", next());
        sdk.exit(activity, new ExiterListener() {
            @Override
            public void onExit() {
                results.add("exit");
            }

            @Override
            public void onNo3rdExiterProvide() {
            }
        });
        // Runs pending main-looper work, so the quit dialog is showing before the latest dialog is
        // fetched.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("exit", next());
    }

    /** The splash plays its asset and opens the game; a null activity is dropped before forwarding. */
    @Test
    public void l_splashAndLifecycle() {
        Activity splash = Robolectric.buildActivity(ExampleSplashActivity.class).setup().get();
        // The splash finishes itself once its asset has played.
        await(splash::isFinishing);
        assertEquals(ExampleGameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the game's onCreate reached the core, which hooked the window for the screen monitor
        assertTrue(activity.getWindow().getCallback() instanceof com.calvalio.base.sm.TrackWindowCallback);
        // A null activity must be dropped: these two calls pass as long as they don't throw.
        sdk.onCreate(null, null);
        sdk.onResume(null);
    }

    /** A pause while the splash image plays keeps the one playback: the game opens once. */
    @Test
    public void p_splashPausedWhilePlaying() {
        // Clears starts recorded by earlier tests, so the two checks below count only this
        // splash's starts.
        shadowOf(app).clearNextStartedActivities();
        // Built step by step instead of with setup(), so that a pause and resume can come while
        // the image is still decoding.
        ActivityController<ExampleSplashActivity> splash = Robolectric.buildActivity(ExampleSplashActivity.class).create().start().postCreate(null).resume();
        // the image is still decoding when the pause and resume come
        splash.pause().resume().visible();
        android.view.View image = ((android.view.ViewGroup) ((android.view.ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Waits until the splash image is hidden.
        await(() -> image.getVisibility() == android.view.View.INVISIBLE);
        // Exactly one start: the first poll finds the game and the second finds nothing, so the
        // pause did not cause the game to open twice.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // fen is the amount in fen (600 is 6 yuan). The uid comes from the shared user, so the order
    // belongs to the logged-in player.
    private OrderInfo order(String tradeNo, int fen) {
        return new OrderInfo.Builder(user.uid, "r1", "Hero", tradeNo, "http://game.example/n", "sign")
                .setCpServerId("1601").setCpServerName("s1").setProductName("gems").setProductId("g")
                .setProductDesc("gems").setAmount(fen).build();
    }
}

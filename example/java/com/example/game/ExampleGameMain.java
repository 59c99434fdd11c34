/*
 * Drives one game session under Robolectric against the local server, calling each facade method a
 * game uses in a fixed order and printing every answer. Every callback appends a line to the
 * shared results list. result() waits for that list to grow past the seen mark, prints the newest
 * line and moves the mark, so each step reads only answers that came after the previous one. Later
 * steps rely on earlier ones: the login User feeds orders and the signal queue, and the fetched
 * archive id feeds download and delete. Activities the SDK asks for are built by hand from the
 * recorded intents.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.base.qrcodeimpl.zxing.CaptureActivity;
import com.base.qrcodeimpl.zxing.CaptureFragment;
import com.base.qrcodewrapper.QrWrapper;
import com.bilibili.lib.push.HuaweiMessageActivity;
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
import com.jalnovel.android.main.shell.callback.UserInfoListener;
import com.jalnovel.android.main.shell.callback.UserStatusListener;
import com.jalnovel.android.main.shell.model.ChannelInfo;
import com.jalnovel.android.main.shell.model.GameData;
import com.jalnovel.android.main.shell.model.HistoryOrderModel;
import com.jalnovel.android.main.shell.model.LegacyGameInfo;
import com.jalnovel.android.main.shell.model.OrderInfo;
import com.jalnovel.android.main.shell.model.PayResult;
import com.jalnovel.android.main.shell.model.User;
import com.jalnovel.android.misc.ext.JalnoVelMiscExt;
import com.obratix.android.dc.service.DcUpService;
import com.obratix.android.uo.ProtocolObserver;
import com.obratix.android.uo.view.BSGameProtocolH5Activity;
import com.obratix.android.uo.view.JSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.StandInServer;
import localserver.TrackingEndpoints;
import localserver.UoBackendEndpoints;

/**
 * Starts the example game under Robolectric and plays it: every facade call a game makes, printing what
 * each callback receives. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApplication.class, instrumentedPackages = "com.tencent.mm.opensdk", shadows = ExampleGeocoder.class)
public class ExampleGameMain {
    /**
     * Synchronized because callbacks can add entries from network threads while the test thread
     * reads the size and entries in await and result.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    static void print(String call, Object result) {
        System.out.println("[example] " + call + " -> " + result);
    }

    /** Runs the main looper until the condition holds (network calls run on real threads). */
    public static void await(BooleanSupplier condition) {
        // Each pass checks the condition, runs posted main-looper work and sleeps 20 ms, for at
        // most 1500 passes. A condition that never holds gives up after at least 30 s of sleep,
        // and the caller carries on.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once and skips the final idle below.
                return;
            }
        }
        // One last idle runs any work posted just as the condition became true, such as a listener
        // that the answer triggered.
        ShadowLooper.idleMainLooper();
    }

    /** Answers up to this count have been printed; an answer that came at once, during the call, is still new. */
    private int seen;

    /**
     * Waits for at least one entry beyond seen, prints the newest one and moves seen to the end.
     * For example, with seen at 3 and entries 4 and 5 added, it prints entry 5 and sets seen to 5,
     * and entry 4 is never printed.
     */
    private String result(String call) {
        await(() -> results.size() > seen);
        // After a timeout the list may still stand at seen, so the fallback text is printed
        // instead of an older answer.
        String r = results.size() > seen ? results.get(results.size() - 1) : "(no answer)";
        seen = results.size();
        print(call, r);
        return r;
    }

    /**
     * Tags each entry with the call's name so the printed line shows which call answered; the
     * Bundle is printed through its toString.
     */
    private JalnoVelListener listener(String name) {
        return new JalnoVelListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                results.add(name + " onSuccess " + bundle);
            }

            @Override
            public void onFailed(JalnoVelError error) {
                results.add(name + " onFailed " + error);
            }
        };
    }

    private static String str(JalnoVelError e) {
        return "onFailed " + e;
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start();
        JalnoVel sdk = JalnoVel.getInstance();
        JalnoVelMiscExt misc = JalnoVelMiscExt.getInstance();
        JalnoVelCloudStorageExt cloud = JalnoVelCloudStorageExt.getInstance();

        // application start, splash
        ChannelInfo channel = sdk.getChannelInfo();
        print("getChannelInfo", "globalChannelId=" + channel.getGlobalChannelId() + " globalGameId=" + channel.getGlobalGameId()
                + " areaId=" + channel.getAreaId() + " brandId=" + channel.getBrandId()
                + " channelName=" + channel.getGlobalChannelName() + " sdkVersion=" + channel.getSdkVersionName());
        // setup() runs create, start and resume. The splash then plays its asset and finishes, and
        // the wait below watches for that.
        Activity splash = Robolectric.buildActivity(ExampleSplashActivity.class).setup().get();
        await(splash::isFinishing);
        // Robolectric records started Activities without launching them, so the intent is read
        // back here and the game Activity is built separately.
        Intent next = shadowOf(splash).getNextStartedActivity();
        print("splash (assets/bs_splash)", "finished=" + splash.isFinishing() + " then " + (next == null ? null : next.getComponent().getShortClassName()));
        // The controller is kept so the game screen can be paused and resumed after the web
        // container closes.
        org.robolectric.android.controller.ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        Activity activity = game.get();
        LegacyGameInfo legacy = sdk.getLegacyGameInfo(activity);

        // init
        sdk.init(activity, new InitListener() {
            @Override
            public void onSuccess() {
                results.add("onSuccess");
            }

            @Override
            public void onFailed(JalnoVelError error) {
                results.add(str(error));
            }
        });
        result("init");
        legacy = sdk.getLegacyGameInfo(activity);
        print("getLegacyGameInfo", "gameId=" + legacy.getGameId() + " merchantId=" + legacy.getMerchantId()
                + " serverId=" + legacy.getServerId() + " serverName=" + legacy.getServerName() + " channelId=" + legacy.getChannelId());

        // protocol page: the page's agree button answers through the JS bridge
        ProtocolObserver.getInstance().addObserver((o, value) -> results.add("ProtocolObserver " + value));
        sdk.showPrivacyProtocol(activity, 1);
        // The protocol Activity is built from the recorded intent, because the show request only
        // records a start.
        Intent protocolIntent = shadowOf(activity).getNextStartedActivity();
        BSGameProtocolH5Activity protocol = Robolectric.buildActivity(BSGameProtocolH5Activity.class, protocolIntent).setup().get();
        // The WebView's id is resolved by name at run time, as id() does for the later dialogs.
        WebView page = protocol.findViewById(protocol.getResources().getIdentifier("wv_uo_protocol", "id", protocol.getPackageName()));
        // The page loads after setup, so the test waits for its URL before printing it.
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        print("showPrivacyProtocol page", shadowOf(page).getLastLoadedUrl());
        ((JSBridge) shadowOf(page).getJavascriptInterface("JSBridge")).finishWithJson("{\"type\":1}");
        result("protocol agree");

        // login and bind session
        final User[] current = new User[1];
        sdk.setUserListener(new UserStatusListener() {
            @Override
            public void onLoginSuccess(User user) {
                current[0] = user;
                results.add("onLoginSuccess uid=" + user.uid + " channelUid=" + user.channelUid + " userName=" + user.userName);
            }

            @Override
            public void onLoginFailed(JalnoVelError error) {
                results.add("onLoginFailed " + error);
            }

            @Override
            public void onUserUpgrade(User user) {
                results.add("onUserUpgrade");
            }

            @Override
            public void onSwitchAccount() {
                results.add("onSwitchAccount");
            }

            @Override
            public void onLogout() {
                results.add("onLogout");
            }

            @Override
            public void onAccountInvalid() {
                results.add("onAccountInvalid");
            }
        });
        // The data service is created and its binder is registered with the shadow application, so
        // a bindService for DcUpService during login receives this binder.
        DcUpService dataService = Robolectric.buildService(DcUpService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DcUpService.class),
                dataService.onBind(new Intent(app, DcUpService.class)));
        sdk.login(activity);
        result("login");

        // getUserInfo, getDeviceId
        sdk.getUserInfo(new UserInfoListener() {
            @Override
            public void onSuccess(User user) {
                results.add("onSuccess uid=" + user.uid + " accessToken=" + user.accessToken);
            }

            @Override
            public void onFailed(JalnoVelError error) {
                results.add(str(error));
            }
        });
        result("getUserInfo");
        print("getDeviceId", sdk.getDeviceId(activity));

        // role and zone reports
        sdk.notifyZone(activity, "r1", "Hero", "1601", "example_server");
        sdk.createRole(activity, "r1", "Hero", "1601", "example_server");
        sdk.notifyGameData(activity, new GameData(GameData.Type.EnterServer, "r1", "Hero", "1601", "example_server", "1601", "example_server"));
        await(() -> server.received.stream().filter(r -> r.path.endsWith("/notify.zone")).count() >= 2);
        await(() -> server.received.stream().anyMatch(r -> r.path.endsWith("/createrole")));
        print("notifyZone/createRole/notifyGameData", "gateway received notify.zone x"
                + server.received.stream().filter(r -> r.path.endsWith("/notify.zone")).count()
                + ", createrole x" + server.received.stream().filter(r -> r.path.endsWith("/createrole")).count());

        // pay: below 1 yuan is refused; a real order is created, then the channel answers unpaid
        PayListener payListener = new PayListener() {
            @Override
            public void onSuccess(PayResult payResult) {
                results.add("onSuccess " + payResult.getCpOutTradeNo() + " " + payResult.getBsTradeNo());
            }

            @Override
            public void onFailed(JalnoVelError error) {
                results.add(str(error));
            }
        };
        // Amounts are in fen: 50 asks for 0.5 yuan and 600 for 6 yuan. Each order needs the uid
        // from login.
        sdk.pay(activity, order(current[0], "cp-0001", 50), payListener);
        result("pay 0.5 yuan");
        sdk.pay(activity, order(current[0], "cp-0002", 600), payListener);
        result("pay 6 yuan");

        // queryHistoryOrders: the order created above is listed
        sdk.queryHistoryOrders(activity, 30, 10, "", new OrderListListener() {
            @Override
            public void onSuccess(List<HistoryOrderModel> orders, boolean hasNext, String nextToken) {
                StringBuilder sb = new StringBuilder("onSuccess hasNext=" + hasNext);
                for (HistoryOrderModel o : orders) {
                    sb.append(" [").append(o.getOrderNo()).append(" x").append(o.getQuantity()).append("]");
                }
                results.add(sb.toString());
            }

            @Override
            public void onFailed(JalnoVelError error) {
                results.add(str(error));
            }
        });
        result("queryHistoryOrders");

        // trackEvent (both forms)
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        sdk.trackEvent(activity, null, "level_up", "battle", "main", params);
        // The short form's event is checked without waiting, because no row is expected for it.
        sdk.trackEvent(activity, null, "open_shop", params);
        print("trackEvent", "tracking stand-in received " + tracked("level_up", true)
                + "; open_shop (empty page name, dropped by the tracker): " + tracked("open_shop", false));

        // web container, customer service, messages both ways
        sdk.listenMessageFromWebContainer(message -> results.add("message from web " + message));
        sdk.openWebContainer(activity, server.baseUrl() + "/h5/protocol", true, new HashMap<>(), true, listener("openWebContainer"));
        // The container's intent is read from the application's shadow, not the Activity's.
        Intent containerIntent = shadowOf(app).getNextStartedActivity();
        print("openWebContainer", containerIntent == null ? null : containerIntent.getComponent().getShortClassName());
        // Plays the page's side of the bridge; this message should reach the listener registered
        // above.
        com.gs.events.GsLogicEventHelper.sendMessageToNative("hello from the page");
        result("listenMessageFromWebContainer");
        // The page-side listener is set before the game sends, so the game's message is caught.
        com.gs.events.GsLogicEventHelper.listenFromNative(args -> results.add("page got " + args[0]));
        sdk.sendMessageToWebContainer("hello from the game");
        result("sendMessageToWebContainer");
        // Builds the container from the recorded class name and then tears it down, which plays a
        // page being opened and closed. Pausing and resuming the game screen then plays the return
        // to the game, and after that the close answer is awaited.
        org.robolectric.android.controller.ActivityController<? extends Activity> container = Robolectric.buildActivity(
                Class.forName(containerIntent.getComponent().getClassName()).asSubclass(Activity.class), containerIntent).setup();
        container.pause().stop().destroy();
        game.pause().resume();
        result("web container closed");

        // customer service: the account-manager interface of the same implementation the core facade found
        IJalnoVelAccountMrgExt accountMgr = (IJalnoVelAccountMrgExt) GameSdkRealGamaSdkFactory.getInstance().getRealGameSdk();
        accountMgr.showCustomerService(activity, "r1", "Hero", "");
        Intent service = shadowOf(app).getNextStartedActivity();
        print("showCustomerService", service == null ? null : service.getComponent().getShortClassName() + " " + service.getExtras());

        // account close: description dialog, then apply
        accountMgr.closeAccount("{\"role_id\":\"r1\"}", listener("closeAccount"));
        // The dialog fragment is awaited by tag before its views are read.
        await(() -> activity.getFragmentManager().findFragmentByTag("CloseAccountDescDialogFragment") != null);
        DialogFragment desc = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CloseAccountDescDialogFragment");
        // the description shows the gateway's tips, then the player confirms
        android.widget.TextView tips = desc.getView().findViewById(id(activity, "tv_close_account_tips"));
        // The test waits until the tips hold the gateway's text, and only then presses the confirm
        // button.
        await(() -> tips.getText().toString().contains("15"));
        print("closeAccount tips", tips.getText());
        desc.getView().findViewById(id(activity, "btn_close_account_confirm")).performClick();
        result("closeAccount");

        // XSignal: the heartbeat's signal for this uid reaches the game
        sdk.setXSignalCallback(bundle -> results.add("onSignal " + bundle.getString("signal")));
        // Queues a signal for the logged-in uid. It arrives only with a later heartbeat, so the
        // loop below allows up to four full waits.
        localserver.DataCollectEndpoints.queueSignal(current[0].uid, null);
        for (int i = 0; i < 4 && results.stream().noneMatch(r -> r.startsWith("onSignal")); i++) {
            await(() -> results.stream().anyMatch(r -> r.startsWith("onSignal")));
        }
        print("setXSignalCallback (next heartbeat)", results.stream().filter(r -> r.startsWith("onSignal")).findFirst().orElse("(no signal)"));
        // The signal entries arrived outside result(), so seen is moved past them here.
        seen = results.size();

        // scanLoginQRCode: a QR code issued for another screen, picked from the gallery, then confirmed
        String ticket = UoBackendEndpoints.get().issueTicket();
        misc.scanLoginQRCode(listener("scanLoginQRCode"));
        Intent captureIntent = shadowOf(activity).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, captureIntent).setup().get();
        // Idling lets the capture Activity attach its fragment before the fragment is looked up by
        // tag.
        ShadowLooper.idleMainLooper();
        CaptureFragment fragment = (CaptureFragment) capture.getFragmentManager().findFragmentByTag("qrcode");
        Uri image = Uri.parse("content://media/external/images/media/1");
        // The callback only reports encode failures; the bitmap itself comes back as the return
        // value.
        Bitmap code = QrWrapper.encodeQRCode("https://game.example/qr?ticket=" + ticket + "&fromNative=biligameuo://portal/auth/login/qrcode", 400,
                new com.base.qrcodeinterface.IResultCallback<String>() {
                    @Override
                    public void onSuccess(String text) {
                    }

                    @Override
                    public void onFailed(com.base.qrcodeinterface.QrException e) {
                        print("encodeQRCode", "onFailed " + e.code);
                    }
                });
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        code.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes are registered under the content Uri, so the fragment reads this image
        // when it opens that Uri.
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // Calling onActivityResult directly plays the gallery returning the picked image.
        fragment.onActivityResult(CaptureFragment.REQUEST_CODE_GALLERY_PICK, Activity.RESULT_OK, new Intent().setData(image));
        await(() -> activity.getFragmentManager().findFragmentByTag("LoginQRCodeFragment") != null);
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("LoginQRCodeFragment");
        print("scanLoginQRCode dialog", confirm == null ? null : "confirm dialog shown");
        confirm.getView().findViewById(id(activity, "btn_qrcode_agree")).performClick();
        result("scanLoginQRCode");

        // startPush: a notification click reaches the game
        misc.startPush(listener("startPush"));
        // Building this Activity with a task id and a scheme plays a tap on a push notification;
        // the startPush listener should then answer.
        Robolectric.buildActivity(HuaweiMessageActivity.class, new Intent(app, HuaweiMessageActivity.class)
                .putExtra("task_id", "42").putExtra("scheme", "game://mail")).setup();
        result("startPush click");

        // openMiniProgram (config from the stand-in; WeChat is not installed here)
        misc.openMiniProgram("gh_example", "pages/index");
        // Only the config request that reaches the local server is checked here.
        await(() -> server.received.stream().anyMatch(r -> r.path.startsWith("/mini_program")));
        print("openMiniProgram", "config requested: " + server.received.stream().anyMatch(r -> r.path.startsWith("/mini_program")));

        // getOaid, getLocationInfo
        misc.getOaid(listener("getOaid"));
        result("getOaid");
        // The device's position (Robolectric's location shadow stands in for the device)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);
        // ... and the device's geocoder's address for it
        android.location.Address address = new android.location.Address(java.util.Locale.CHINA);
        address.setLatitude(31.23);
        address.setLongitude(121.47);
        address.setCountryName("中国");
        address.setAdminArea("上海市");
        address.setLocality("浦东新区");
        ExampleGeocoder.addAddress(address);
        misc.getLocationInfo(activity, listener("getLocationInfo"));
        result("getLocationInfo");

        // calendar
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        misc.checkCalendarPermission(activity, "{}", listener("checkCalendarPermission"));
        result("checkCalendarPermission");
        // The event starts 86400000 ms (one day) from now and lasts 3600000 ms (one hour).
        long start = System.currentTimeMillis() + 86400000L;
        misc.addCalendarReminder(activity, "Guild war", "Join the guild war", start, start + 3600000L, 15, listener("addCalendarReminder"));
        result("addCalendarReminder");
        // Both queries sort by _id descending, so moveToFirst reads the newest event and reminder,
        // which are the ones just added.
        try (android.database.Cursor event = app.getContentResolver().query(android.provider.CalendarContract.Events.CONTENT_URI,
                new String[]{"_id", android.provider.CalendarContract.Events.TITLE, android.provider.CalendarContract.Events.DTSTART}, null, null, "_id DESC");
             android.database.Cursor reminder = app.getContentResolver().query(android.provider.CalendarContract.Reminders.CONTENT_URI,
                new String[]{android.provider.CalendarContract.Reminders.EVENT_ID, android.provider.CalendarContract.Reminders.MINUTES}, null, null, "_id DESC")) {
            event.moveToFirst();
            reminder.moveToFirst();
            print("calendar read back", "event " + event.getLong(0) + " title=" + event.getString(1) + " start=" + event.getLong(2)
                    + ", reminder of event " + reminder.getLong(0) + " minutes=" + reminder.getInt(1));
        }

        // trackBIEvent, triggerScreenMonitor
        Map<String, String> bi = new HashMap<>();
        bi.put("from", "example");
        misc.trackBIEvent(true, "main", "bi_open", bi);
        misc.triggerScreenMonitor("boss_fight", 500, bi);
        // a tap on the game screen inside the capture window, then the clock runs past the window
        long now = android.os.SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 200f, 300f, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_UP, 200f, 300f, 0));
        ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1100));
        print("trackBIEvent/triggerScreenMonitor", "tracking stand-in received " + tracked("bi_open", true) + "; " + tracked("screen_monitor", true));

        // cloud saves
        File save = new File(app.getFilesDir(), "save.dat");
        try (FileOutputStream out = new FileOutputStream(save)) {
            out.write("level=3;gold=120".getBytes(StandardCharsets.UTF_8));
        }
        com.gs.cloudstorage.CSConfig.resetHosts(Collections.singletonList(server.baseUrl() + "/cloud-storage"));
        cloud.uploadArchive(activity, save.getPath(), "slot one", 3600, "1", listener("uploadArchive"));
        result("uploadArchive");
        cloud.fetchArchiveInfo(activity, listener("fetchArchiveInfo"));
        String info = result("fetchArchiveInfo");
        // The greedy lead-in takes the last "archive_id" or "id" value in the answer. For example,
        // text ending in {"archive_id":"a7"} gives a7, and text with no match comes back unchanged
        // as the id.
        String archiveId = info.replaceAll("(?s).*\"(?:archive_id|id)\"\\s*:\\s*\"?([^\",}]+).*", "$1");
        File copy = new File(app.getFilesDir(), "restored.dat");
        cloud.downloadArchive(activity, archiveId, copy.getPath(), listener("downloadArchive"));
        result("downloadArchive");
        // Reading the copy back shows whether the download wrote the uploaded text.
        print("downloaded content", copy.exists() ? new String(java.nio.file.Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8) : null);
        cloud.deleteArchive(activity, archiveId, listener("deleteArchive"));
        result("deleteArchive");

        // switch account (from the channel's user centre), then logout
        int before = results.size();
        cn.m4399.operate.OperateCenter.getInstance().switchAccount(activity);
        await(() -> results.size() >= before + 2);
        print("switch account", results.subList(before, results.size()));
        seen = results.size();
        sdk.logout(activity);
        result("logout");

        // exit: the channel asks, the player confirms
        sdk.exit(activity, new ExiterListener() {
            @Override
            public void onExit() {
                results.add("onExit");
            }

            @Override
            public void onNo3rdExiterProvide() {
                results.add("onNo3rdExiterProvide");
            }
        });
        // Idling lets the channel's exit dialog appear before the latest AlertDialog is taken and
        // confirmed.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        result("exit");
    }

    /** The row the tracking stand-in received for this event, waiting for its upload if asked. */
    private static String tracked(String eventId, boolean wait) {
        if (wait) {
            await(() -> TrackingEndpoints.row(eventId) != null);
        }
        TrackingEndpoints.Row row = TrackingEndpoints.row(eventId);
        if (row == null) {
            return "(nothing for " + eventId + ")";
        }
        org.json.JSONObject kvs = row.log.optJSONObject("kvs");
        return "[" + kvs.optString("event_id") + " page=" + kvs.optString("page_name") + " log_type=" + kvs.optString("log_type") + "]";
    }

    /**
     * Resolves a view id by name at run time from the Activity's own package.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Builds an order for the given user with the role and server used in the reports. amountFen
     * is the price in fen, so 600 is 6 yuan.
     */
    private static OrderInfo order(User user, String outTradeNo, int amountFen) {
        return new OrderInfo.Builder(user.uid, "r1", "Hero", outTradeNo, "http://game.example/notify", "sign")
                .setCpServerId("1601").setCpServerName("example_server")
                .setProductName("60 gems").setProductId("gems_60").setProductDesc("60 gems")
                .setAmount(amountFen).build();
    }
}

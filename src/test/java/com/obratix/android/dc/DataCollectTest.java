/*
 * Runs DataCollect end to end against the server from StandInServer.start(). Config's data, CDN
 * and report URLs all point at that server, and DataCollectEndpoints holds the app key, queues
 * answers and records signed heartbeats and uploaded records. DcUpService is created by
 * Robolectric and registered, so DataCollect's bindService receives its binder. The tests wait in
 * real time, so their timeouts follow the heartbeat rate held in DataCollectEndpoints.recRate.
 */
package com.obratix.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.data.sdk.domain.model.AntiModel;
import com.android.data.sdk.domain.model.DataParamsModel;
import com.android.data.sdk.utils.FileUtils;
import com.obratix.android.dc.activity.BSGameAntiIndulegnceActivity;
import com.obratix.android.dc.service.DcUpService;
import com.obratix.android.proxy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import localserver.DataCollectEndpoints;
import localserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {
    private static final String APP_ID = "1001";
    private static final String APP_KEY = "dc-test-key";

    private StandInServer server;
    private Application app;
    private Activity activity;
    private DcUpService service;
    /**
     * Counts calls of the exit callback handed to dCInit.
     */
    private final AtomicInteger exits = new AtomicInteger();

    @Before
    public void setUp() {
        // The server starts first because every Config URL below is built from its base URL.
        server = StandInServer.start();
        String base = server.baseUrl();
        // the stand-in takes the place of the data servers
        Config.HTTP_LIST = Config.HTTPS_LIST = new String[]{base};
        Config.GAMESDK_FREE_DATA_URL = Config.GAMESDK_FREE_DATA_SECURE_URL = new String[]{base};
        Config.CDN_URL = base + DataCollectEndpoints.CDN_PATH;
        Config.GAME_INFO_URL = Config.GAME_INFO_URL_NET = base + DataCollectEndpoints.REPORT_PATH;
        // Registers APP_KEY for APP_ID on the endpoint side; it is the same key that init passes
        // to dCInit.
        DataCollectEndpoints.APP_KEYS.put(APP_ID, APP_KEY);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        newService();
    }

    @After
    public void tearDown() {
        // recRate is static and one test raises it, so it goes back to 10 before the next test
        // runs.
        DataCollectEndpoints.recRate = 10;
        DataCollect.getInstance().appDestroy(activity);
        service.onDestroy();
    }

    /** Binding the service: a new instance answers the next bindService, as Android would create it. */
    private void newService() {
        // The previous instance is destroyed first, so only one service is live for the next bind.
        if (service != null) service.onDestroy();
        service = Robolectric.buildService(DcUpService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DcUpService.class),
                service.onBind(new Intent(app, DcUpService.class)));
    }

    private void init(String uid) {
        DataParamsModel params = new DataParamsModel();
        params.setApp_id(APP_ID);
        params.setMerchant_id("1");
        params.setServer_id("378");
        params.setUid(uid);
        // Only uid differs between calls; passing null leaves that field unset.
        DataCollect.getInstance().dCInit(activity, params, APP_KEY, exits::incrementAndGet);
    }

    /**
     * Checks the condition every 100 ms after idling the main looper and returns false at the
     * deadline, so a negative assert always spends the whole wait.
     */
    private static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private static int heartbeats(String uid) {
        int n = 0;
        for (Map<String, String> hb : DataCollectEndpoints.signedHeartbeats) {
            if (uid.equals(hb.get("uid"))) n++;
        }
        return n;
    }

    private Intent awaitStarted(Class<?> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            // Each poll consumes the next started intent, so intents for other activities are
            // dropped while waiting.
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        }, 3000);
        return found[0];
    }

    private int requests(String path) {
        int n = 0;
        for (StandInServer.Request r : server.received) {
            if (r.path.equals(path)) n++;
        }
        return n;
    }

    @Test
    public void initHeartbeatsOpenAntiScreenAndUploadRecords() throws Exception {
        String uid = "u-init";
        // Queues an action "2" event for this uid; the assertions below expect it in the anti
        // screen's AntiModel.
        DataCollectEndpoints.queueEvent(uid, "2", "今日游戏时间已用完", false);
        init(uid);
        // age is left null: the heartbeat must still carry a valid sign
        assertTrue("signed heartbeat", await(() -> heartbeats(uid) == 1, 20000));

        Intent anti = awaitStarted(BSGameAntiIndulegnceActivity.class);
        assertNotNull(anti);
        // The screen receives sdkType 1 and the event list under the antiModle extra.
        assertEquals(1, anti.getIntExtra("sdkType", -1));
        AntiModel model = (AntiModel) anti.getSerializableExtra("antiModle");
        assertEquals("2", model.mAntiModelList.get(0).action);

        // the forced screen is saved; coming back online opens it again and resumes the heartbeats
        Activity screen = Robolectric.buildActivity(BSGameAntiIndulegnceActivity.class, anti).setup().get();
        DataCollect.getInstance().appOnline(activity);
        assertNotNull(awaitStarted(BSGameAntiIndulegnceActivity.class));
        assertTrue("heartbeats resume", await(() -> heartbeats(uid) == 2, 15000));
        // The limit button ends the game through the exit callback exactly once.
        screen.findViewById(R.id.dc_limit_button).performClick();
        assertEquals(1, exits.get());

        // the day's records are stored, then uploaded by the next session and deleted on code "0"
        File dir = new File(app.getFilesDir(), "data_" + APP_ID + "_" + uid);
        assertTrue(await(() -> dir.list() != null && dir.list().length == 1, 3000));
        DataCollect.getInstance().appDestroy(activity);
        // appDestroy ends the session, and the next bind needs a fresh service, as a new process
        // would have.
        newService();
        init(uid);
        assertTrue("uploaded", await(() -> DataCollectEndpoints.uploadedRecords.stream()
                .anyMatch(r -> uid.equals(r.optString("uid"))), 10000));
        assertTrue("deleted", await(() -> dir.list().length == 0, 3000));
    }

    @Test
    public void emptyDataFileDoesNotHoldBackTheNextOne() throws Exception {
        String uid = "u-empty-file";
        String dir = "data_" + APP_ID + "_" + uid;
        new File(app.getFilesDir(), dir).mkdirs();
        // An empty file dated 20200101 comes before the valid 20200102 file saved next, and the
        // upload must not stall on it.
        new File(new File(app.getFilesDir(), dir), dir + "_20200101").createNewFile();
        FileUtils.save(app, "sdk_data/" + APP_ID + "_" + uid, dir, dir + "_20200102", Collections.singletonMap("uid", uid));
        init(uid);
        assertTrue(await(() -> DataCollectEndpoints.uploadedRecords.stream()
                .anyMatch(r -> uid.equals(r.optString("uid"))), 10000));
    }

    @Test
    public void shorterRateFromANewUsersConfigStillBeats() throws Exception {
        // The first user's config sets a 20 s rate; the second user's, below, sets 10 s.
        DataCollectEndpoints.recRate = 20;
        init("u-rate-a");
        // no beat at the 20 s rate, while the timer counts past the next config's 10 s rate
        assertFalse(await(() -> heartbeats("u-rate-a") > 0, 14000));
        DataCollectEndpoints.recRate = 10;
        init("u-rate-b");
        // Six seconds is less than a full 10 s period, so the beat must come from the timer that
        // has already counted past 10 s.
        assertTrue(await(() -> heartbeats("u-rate-b") == 1, 6000));
    }

    @Test
    public void stopBeforeTheServiceIsBoundEndsTheSession() throws Exception {
        // no CDN answer, so init ends before anything is bound; unbinding then throws, as on a device
        Config.CDN_URL = "";
        init("u-unbound");
        // Gives init time to fail on the empty CDN URL before stop is called.
        Thread.sleep(1500);
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // stop has to cope with the throwing unbind, and appOnline afterwards must not bind
        // anything.
        DataCollect.getInstance().stop(activity);
        DataCollect.getInstance().appOnline(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void initWithMissingNeedFieldIsRefused() throws Exception {
        // CDN requests are counted before init so the check below shows that init made none.
        int cdn = requests(DataCollectEndpoints.CDN_PATH);
        init(null);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cdn, requests(DataCollectEndpoints.CDN_PATH));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void offlineStopsHeartbeatsAndOnlineResumesThem() throws Exception {
        String uid = "u-offline";
        init(uid);
        assertTrue(await(() -> heartbeats(uid) == 1, 20000));
        DataCollect.getInstance().appOffline(activity);
        // 11 s covers more than one 10 s period, so a beat would have appeared if the timer had
        // kept running.
        assertFalse("no heartbeat while offline", await(() -> heartbeats(uid) > 1, 11000));
        DataCollect.getInstance().appOnline(activity);
        assertTrue("resumed", await(() -> heartbeats(uid) == 2, 12000));
    }
}

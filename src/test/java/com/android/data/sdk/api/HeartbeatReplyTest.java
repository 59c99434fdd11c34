package com.android.data.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.domain.model.DataUpModel;
import com.obratix.android.dc.activity.BSGameAntiIndulegnceActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import localserver.DataCollectEndpoints;
import localserver.StandInServer;
import okhttp3.OkHttpClient;

/**
 * Heartbeat and config replies and host failover, through API with hosts given by the PreDefined.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatReplyTest {
    private static final String APP_ID = "2002";
    private static final String APP_KEY = "hb-test-key";

    private StandInServer server;
    private Application app;
    /**
     * Thread-safe list, because the signal callback adds to it while await polls its size.
     */
    private final List<Bundle> signals = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Registers the key so the endpoints accept models signed with APP_KEY;
        // configReplyWithErrorCodeStillAnswers uses a different key on purpose.
        DataCollectEndpoints.APP_KEYS.put(APP_ID, APP_KEY);
        // Reset because eventsWithoutUserInfoOpenAntiScreenAndStopHeartbeats leaves API.isStop set
        // to true.
        API.isStop = false;
    }

    @After
    public void tearDown() {
        // Clears the callback and role that a test installed, so one test's signals can't reach
        // the next.
        NetworkAPI.sXSignalCallback = null;
        NetworkAPI.role_id = "";
    }

    /**
     * Every host list returns the same hosts in the same order, so the tests control the host
     * order whichever list API reads; with two hosts, the second is the failover target.
     */
    private static PreDefined preDefined(String... hosts) {
        return new PreDefined() {
            public String[] getDefaultHttpList() { return hosts; }
            public String[] getDefaultHttpsList() { return hosts; }
            public String[] getDefaultFreeHttpList() { return hosts; }
            public String[] getDefaultFreeHttpsList() { return hosts; }
            public String getCurBuvid() { return "XY0000"; }
            public String getOldBuvid() { return ""; }
            public long getMinimumIntervalTime() { return 10000; }
            public String getCDNUrl() { return ""; }
            public String getSdkVersion() { return "3.3.18"; }
            public long getIntervalTime() { return 60000; }
            public Class<?> getActivity1Class() { return BSGameAntiIndulegnceActivity.class; }
            public Class<?> getServiceClass() { return null; }
            public int getEnv() { return 3; }
            public Map<String, Object> getStaticData() { return new HashMap<>(); }
            public void getDeviceInfoWithPermission(TelephonyManager tm, JSONObject json) { }
        };
    }

    /**
     * Initialises the BaseContext singleton with this PreDefined before the model is built from
     * it, then sends one heartbeat for the given uid with a fresh request uuid.
     */
    private void heartBeat(PreDefined context, String uid) {
        BaseContext.getInstance().init(context);
        DataUpModel model = new DataUpModel(context);
        model.setApp_id(APP_ID);
        model.setUid(uid);
        model.setAppkey(APP_KEY);
        model.newRequest_uuid();
        new API(context).heartBeat(model, context, app);
    }

    /**
     * Polls up to 50 times with 100 ms sleeps, about 5 s in all, idling the main looper before
     * each check. It returns false on timeout, so the assertTrue around it fails.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Counts the signed heartbeats the endpoints recorded for one uid; the record is static, so
     * filtering by uid keeps other tests' heartbeats out.
     */
    private static long heartbeats(String uid) {
        return DataCollectEndpoints.signedHeartbeats.stream().filter(h -> uid.equals(h.get("uid"))).count();
    }

    @Test
    public void signalForThisUserAndRoleReachesXSignalCallback() throws Exception {
        String uid = "u-signal";
        NetworkAPI.uid = uid;
        NetworkAPI.role_id = "r1";
        NetworkAPI.sXSignalCallback = signals::add;
        PreDefined context = preDefined(server.baseUrl());

        // Queues a signal for role r2 while NetworkAPI.role_id is r1. The heartbeat is awaited
        // first, so the empty list afterwards shows the signal was dropped, not just late.
        DataCollectEndpoints.queueSignal(uid, "r2");
        heartBeat(context, uid);
        assertTrue(await(() -> heartbeats(uid) == 1));
        assertTrue("another role's signal is not passed on", signals.isEmpty());

        DataCollectEndpoints.queueSignal(uid, "r1");
        heartBeat(context, uid);
        // With the matching role r1, the signal must reach the callback as a Bundle whose "signal"
        // string is JSON carrying the uid and role_id.
        assertTrue(await(() -> signals.size() == 1));
        JSONObject signal = new JSONObject(signals.get(0).getString("signal"));
        assertEquals(uid, signal.getString("uid"));
        assertEquals("r1", signal.getString("role_id"));
    }

    @Test
    public void touristReplyOpensTouristScreen() throws Exception {
        String uid = "u-tourist";
        DataCollectEndpoints.queueEvent(uid, "2", "游客体验时间已到", true);
        heartBeat(preDefined(server.baseUrl()), uid);
        Intent[] started = new Intent[1];
        // The lambda stores the next started activity in the array so its intent can be inspected
        // after await returns.
        assertTrue(await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals("com.obratix.android.activity.TouristActivity", started[0].getComponent().getClassName());
        assertEquals("2", started[0].getStringExtra("dc_action"));
        assertEquals("游客体验时间已到", started[0].getStringExtra("dc_view"));
        assertEquals("touristLimit", started[0].getStringExtra("intent"));
    }

    @Test
    public void eventsWithoutUserInfoOpenAntiScreenAndStopHeartbeats() throws Exception {
        // A path-specific reply with sdk_type and an event_list but no user fields. The event must
        // open BSGameAntiIndulegnceActivity and set API.isStop.
        server.register("/nouser", r -> StandInServer.Reply.json("{\"code\":0,\"data\":{\"sdk_type\":\"1\","
                + "\"event_list\":[{\"action\":\"2\",\"view\":\"time is up\"}]}}"));
        heartBeat(preDefined(server.baseUrl() + "/nouser"), "u-nouser");
        Intent[] started = new Intent[1];
        assertTrue(await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(BSGameAntiIndulegnceActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(API.isStop);
    }

    @Test
    public void configReplyWithErrorCodeStillAnswers() throws Exception {
        PreDefined context = preDefined(server.baseUrl());
        BaseContext.getInstance().init(context);
        DataUpModel model = new DataUpModel(context);
        model.setApp_id(APP_ID);
        model.setUid("u-config");
        // This key is missing from the endpoints' table, so the config reply carries an error
        // code. The callback must still be called once, through either onSuccess or onFail.
        model.setAppkey("not-the-key");
        AtomicInteger answers = new AtomicInteger();
        new API(context).getConfig(app, model, new APICallback() {
            public void onSuccess(String response) { answers.incrementAndGet(); }
            public void onFail(Throwable t) { answers.incrementAndGet(); }
        });
        assertTrue(await(() -> answers.get() == 1));
    }

    @Test
    public void sniffReleasesItsConnection() throws Exception {
        OkHttpClient client = new OkHttpClient();
        assertEquals(200, new API(preDefined(server.baseUrl())).sniff(client, server.baseUrl()));
        // One idle connection left in the client's pool shows that sniff closed the response and
        // gave the connection back.
        assertEquals(1, client.connectionPool().idleConnectionCount());
    }

    @Test
    public void hostAnsweringAnErrorFailsOverToTheNext() throws Exception {
        String uid = "u-503";
        server.register("/f503", r -> r.path.endsWith("/app/verify.channel") || r.header("Host").startsWith("localhost")
                ? StandInServer.Reply.json("{\"code\":0}") : StandInServer.Reply.status(503, "busy"));
        heartBeat(preDefined(server.baseUrl() + "/f503", server.baseUrl().replace("127.0.0.1", "localhost") + "/f503"), uid);
        assertTrue(await(() -> server.received.stream().anyMatch(r -> r.path.equals("/f503/app/uo/time/heartbeat")
                && r.header("Host").startsWith("localhost") && uid.equals(r.form().get("uid")))));
    }

    @Test
    public void failedHostFailsOverToTheNext() throws Exception {
        String uid = "u-failover";
        // same port on another loopback address, where nothing listens
        String dead = server.baseUrl().replace("127.0.0.1", "127.0.0.2");
        // The heartbeat must still arrive exactly once through the second host, and a
        // verify.channel request must have reached the live server.
        heartBeat(preDefined(dead, server.baseUrl()), uid);
        assertTrue(await(() -> heartbeats(uid) == 1));
        assertNotNull(server.received.stream().filter(r -> r.path.equals("/app/verify.channel")).findAny().orElse(null));
    }
}

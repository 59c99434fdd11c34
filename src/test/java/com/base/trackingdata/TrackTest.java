/*
 * Tests how Track stores events and uploads them in batches, against a local StandInServer whose
 * TrackingEndpoints keep each uploaded row by event id. Events are first written to local storage
 * and read back with stored. They are sent when reportLocal runs, which marks each row Uploaded.
 * await polls because storing and uploading happen off the test thread. The helpers are public and
 * static so other suites can initialise Track the same way.
 */
package com.base.trackingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.base.trackingdata.constants.LogLevel;
import com.base.trackingdata.constants.TrackConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.StandInServer;
import localserver.TrackingEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    /** The host's ids and URLs, pointing at the stand-in server. */
    public static final class Host implements TrackBaseInfoDelegate {
        /**
         * Server base URL; config URLs append TrackingEndpoints.CONFIG, while report URLs use it
         * bare.
         */
        final String url;

        public Host(String url) {
            this.url = url;
        }

        /**
         * Reporting is enabled so uploads are actually attempted.
         */
        public boolean enableReport() { return true; }
        public String getConfigUrl() { return url + TrackingEndpoints.CONFIG; }
        public String getReportUrl() { return url; }
        public String getProductId() { return "p1"; }
        public String getBuvid() { return "buvid-1"; }
        public String getGameId() { return "9001"; }
        public String getUdid() { return "udid-1"; }
        public String getServerId() { return "s1"; }
        public String getChannelId() { return "1040"; }
        public String getMerchantId() { return "m1"; }
        public String getSdkType() { return "1"; }
        public String getSdkVer() { return "5.0.0"; }
        public String getLogAppId() { return TrackConstants.APPID; }
        public String getLogTopicId() { return "EVENT-LOG-TOPIC"; }
        public String getBIReportUrl() { return url; }
        public String getBIConfigUrl() { return url + TrackingEndpoints.CONFIG; }
        public String getNetworkType() { return "wifi"; }
        public String getOperator() { return ""; }
        public String getBdid() { return "bd-1"; }
        public String getOSVersion() { return "15"; }
        public String getModel() { return "robo"; }
        public String getBrand() { return "robolectric"; }
        public String getAdid() { return ""; }
        public String getUid() { return ""; }
        public String getJalnoVelVersion() { return "1.0.0"; }
    }

    /** Inits Track against the stand-in (the full init runs once per process) and returns it. */
    public static Track initTrack(StandInServer server) {
        Application app = RuntimeEnvironment.getApplication();
        Track track = Track.getInstance(app);
        track.init(app, new Host(server.baseUrl()));
        track.init(app, server.baseUrl());
        // The BI URL is taken at the first full init only; another suite's init may have come first.
        Track.biReportUrl = server.baseUrl();
        return track;
    }

    /**
     * Returns the newest stored row for the id as JSON, or null when none has been written yet.
     */
    public static JSONObject stored(String eventId) throws Exception {
        String json = Track.getInstance().queryLatestBean(RuntimeEnvironment.getApplication(), eventId);
        return json == null ? null : new JSONObject(json);
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, then checks once more so a timeout fails
     * with a message.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    @Test
    public void eventsAreStoredThenUploadedInABatch() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> ext = new HashMap<>();
        ext.put("k", "v");
        // Reported before init: waits in the cache, stored at init.
        Track.getInstance(app).reportCustomEvent(false, "page_a", "cached_evt", "model_a", LogLevel.normal.getLevel(), ext);
        Track track = initTrack(server);
        // The uid set here appears in click_evt's stored user_id and in the uploaded kvs of
        // cached_evt, which was reported before login.
        track.trackLogin("uid42");
        track.reportClickEvent(false, "page_a", "click_evt", "model_a", LogLevel.normal.getLevel(), null);
        track.reportExposureEvent(false, "page_a", "exposure_evt", "model_a", LogLevel.normal.getLevel(), null, 100, 200);
        track.reportSystemEvent(false, "page_a", "system_evt", "model_a", LogLevel.normal.getLevel(), null);
        track.reportPageViewH5Event(false, "page_a", "h5pv_evt", "model_a", LogLevel.normal.getLevel(), "T", "https://h5.invalid/p", null);
        // Product events are stored under an id that joins name, step and api with dots, as
        // game_load.start.api below.
        track.reportProductEvent("game_load", "start", null);
        track.reportBIEvent(true, "bi_page", "bi_evt", ext);
        // An empty page name is checked: the event is dropped.
        track.reportCustomEvent(false, "", "dropped_evt", "model_a", LogLevel.normal.getLevel(), ext);

        // Every id that must reach storage; dropped_evt is left out and checked to be absent.
        String[] ids = {"cached_evt", "click_evt", "exposure_evt", "system_evt", "h5pv_evt", "game_load.start.api", "bi_evt"};
        await(() -> {
            for (String id : ids) {
                if (stored(id) == null) return false;
            }
            return true;
        });
        assertNull(stored("dropped_evt"));
        assertEquals("uid42", stored("click_evt").getString("user_id"));

        // Uploads the stored rows, after which each must be flagged Uploaded.
        Track.reportLocal();
        await(() -> {
            for (String id : ids) {
                if (!stored(id).getBoolean("Uploaded")) return false;
            }
            return true;
        });

        // Uploaded rows carry their fields under kvs, and extensions is itself a JSON string, so
        // it is parsed a second time.
        JSONObject custom = TrackingEndpoints.row("cached_evt").log.getJSONObject("kvs");
        assertEquals("CUSTOM", custom.getString("log_type"));
        assertEquals("uid42", custom.getString("uid"));
        assertEquals("v", new JSONObject(custom.getString("extensions")).getString("k"));
        assertEquals(TrackConstants.TOPICID, TrackingEndpoints.row("cached_evt").topicId);
        assertEquals("PRODUCT", TrackingEndpoints.row("game_load.start.api").log.getJSONObject("kvs").getString("log_type"));
        assertEquals("https://h5.invalid/p", new JSONObject(TrackingEndpoints.row("h5pv_evt").log.getJSONObject("kvs").getString("extensions")).getString("url"));
        assertEquals("BI", TrackingEndpoints.row("bi_evt").log.getJSONObject("kvs").getString("log_type"));
        assertNull(TrackingEndpoints.row("dropped_evt"));
    }

    @Test
    public void eventWithoutALevelDoesNotEmptyItsBatch() throws Exception {
        StandInServer server = StandInServer.start();
        Track track = initTrack(server);
        // A null level is accepted; the test only requires that the levelled event in the same
        // batch still uploads.
        track.reportCustomEvent(false, "page_c", "no_level_evt", "model_c", null, null);
        track.reportCustomEvent(false, "page_c", "level_evt", "model_c", LogLevel.normal.getLevel(), null);
        await(() -> stored("no_level_evt") != null && stored("level_evt") != null);
        Track.reportLocal();
        // Only level_evt's row is awaited: its level-less neighbour must not empty the batch.
        await(() -> TrackingEndpoints.row("level_evt") != null);
    }

    @Test
    public void failedUploadKeepsRowsUntilALaterBatchSucceeds() throws Exception {
        StandInServer server = StandInServer.start();
        Track track = initTrack(server);
        // The early init takes the report URL: point it where nothing answers.
        track.init(RuntimeEnvironment.getApplication(), server.baseUrl() + "/down");
        track.reportCustomEvent(false, "page_b", "retry_evt", "model_b", LogLevel.normal.getLevel(), null);
        await(() -> stored("retry_evt") != null);
        // Requests seen so far, so only those made after this reportLocal are inspected.
        int before = server.received.size();
        Track.reportLocal();
        // Waits for a request on the /down path, then gives the failure 200 ms to be handled.
        await(() -> server.received.stream().skip(before).anyMatch(r -> r.path.startsWith("/down/")));
        Thread.sleep(200);
        // The failed upload leaves the row not Uploaded, and no row reaches the endpoints.
        assertFalse(stored("retry_evt").getBoolean("Uploaded"));
        assertNull(TrackingEndpoints.row("retry_evt"));

        // Pointing the report URL back at the server lets the next reportLocal resend the kept
        // row.
        track.init(RuntimeEnvironment.getApplication(), server.baseUrl());
        Track.reportLocal();
        await(() -> stored("retry_evt").getBoolean("Uploaded"));
        assertNotNull(TrackingEndpoints.row("retry_evt"));
    }
}

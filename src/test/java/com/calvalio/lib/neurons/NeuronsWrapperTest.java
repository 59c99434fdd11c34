/*
 * Checks that NeuronsWrapper reports tracked events unless the event's predicate returns false. It
 * also checks that the uploaded body's app section carries the ids set in the config. config
 * builds the NeuronsConfig, and awaitEvent polls the events the endpoint stored;
 * CrashReporterWrapperTest uses both.
 */
package com.calvalio.lib.neurons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calvalio.lib.base.config.NeuronsConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import localserver.BiliLibEndpoints;
import localserver.StandInServer;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class NeuronsWrapperTest {

    private final StandInServer server = StandInServer.start();

    /** The config a game would pass, its OkHttpClient sending the uploads to the stand-in server. */
    public static NeuronsConfig config(StandInServer server) {
        NeuronsConfig config = new NeuronsConfig();
        config.neuronAppId = 13;
        config.appVersion = "1.2";
        config.appVersionCode = 12;
        config.processName = "main";
        config.debuggable = true;
        // Keeps only the request's encoded path and appends it to the server's base URL, so a
        // request for /a/b on any host goes to the base URL plus /a/b. Query strings are not
        // carried over.
        config.okHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(server.baseUrl() + chain.request().url().encodedPath()).build())).build();
        config.configInfoProvider = new NeuronsConfig.NeuronsConfigProvider() {
            @Override
            public String getBuvid() {
                return "XY13";
            }

            @Override
            public String getChannel() {
                return "test";
            }

            @Override
            public String getUid() {
                return "42";
            }
        };
        return config;
    }

    /**
     * Polls every 20 ms for up to 10 seconds and returns the first stored event with this
     * event_id; on timeout it throws an AssertionError naming the id.
     */
    public static JSONObject awaitEvent(String eventId) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            for (JSONObject event : BiliLibEndpoints.EVENTS) {
                if (eventId.equals(event.optString("event_id"))) {
                    return event;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no event " + eventId);
    }

    @Test
    public void trackedEventsAreReportedUnlessTheirPredicateSaysNo() throws Exception {
        NeuronsWrapper.init(RuntimeEnvironment.getApplication(), config(server));
        Map<String, String> extra = Collections.singletonMap("level", "3");
        // Three entry points are tried: a predicate returning true, one returning false, and a
        // null predicate, which the test expects to be reported.
        NeuronsWrapper.track(true, "game.wrapper.yes", extra, () -> true);
        NeuronsWrapper.trackCustom(true, "game.wrapper.no", extra, () -> false);
        NeuronsWrapper.trackT("game.wrapper.always", extra, null);

        assertEquals("3", awaitEvent("game.wrapper.yes").getJSONObject("extended_fields").getString("level"));
        awaitEvent("game.wrapper.always");
        // Checked only after the other two events have arrived, which gives a suppressed event
        // time to show up.
        assertFalse(BiliLibEndpoints.EVENTS.stream().anyMatch(e -> "game.wrapper.no".equals(e.optString("event_id"))));
        JSONObject app = null;
        // The last request whose body mentions game.wrapper.yes supplies the app object, whose
        // fields must match the config: pid 13, buvid, mid 42, channel and version code 12.
        for (StandInServer.Request request : server.received) {
            if (request.bodyText().contains("game.wrapper.yes")) {
                app = new JSONObject(request.bodyText()).getJSONObject("app");
            }
        }
        assertEquals(13, app.getInt("pid"));
        assertEquals("XY13", app.getString("buvid"));
        assertEquals("42", app.getString("mid"));
        assertEquals("test", app.getString("channel"));
        assertEquals(12, app.getInt("version_code"));
    }
}

package com.base.minilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.base.socializelib.WeChatApp;
import com.base.trackingdata.Track;
import com.base.trackingdata.model.TrackModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.MiniProgramEndpoints;
import localserver.StandInServer;

// The open SDK's classes carry no stack map frames; instrumenting them makes the JVM verifier accept them.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class MPLauncherTest {

    /** WeChat's side of the launch: the open SDK hands the request to this provider. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Selection args of the last launch query; volatile so that waitFor reads a fresh value
         * whichever thread wrote it. It is never reset between tests.
         */
        static volatile String[] launched;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only queries on the launch path are recorded.
            if (uri.getPath().endsWith("launchWXMiniprogram")) {
                launched = selectionArgs;
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The delegate values are fixed; only the host list and the config path vary per test, so a
     * bad path can force a failed request.
     */
    private static MPConfigDelegate delegate(final ArrayList<String> urls, final String path) {
        return new MPConfigDelegate() {
            public ArrayList<String> getConfigRequestUrl() { return urls; }
            public String getConfigRequestPath() { return path; }
            public String getGameId() { return "7001"; }
            public String getCpId() { return "301"; }
            public String getChannelId() { return "40"; }
            public String getMiniProgramAppId() { return "gh_0123456789ab"; }
            public String getMiniProgramPath() { return "pages/index?from=game"; }
            public String getAppKey() { return "example_app_key"; }
            public int getMiniProgramType() { return 0; }
            public String getSdkVersion() { return "3.3.20"; }
        };
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 s, idling the main looper each round. It
     * returns silently on timeout, leaving the assertions that follow to fail.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int n = 0; n < 250 && !done.call(); n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void launchesMiniProgramWithServerConfig() throws Exception {
        // WeChatApp.install runs and the provider is registered under the open SDK's authority
        // before launch, so the SDK's launch query reaches WeChatProvider.
        WeChatApp.install(activity);
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        // The first config host is down; the launcher falls back to the next one.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://127.0.0.1:1", server.baseUrl()));
        MPLauncher.getInstance().launch(activity, delegate(urls, MiniProgramEndpoints.PATH));
        waitFor(() -> WeChatProvider.launched != null);

        String[] args = WeChatProvider.launched;
        assertNotNull(args);
        // Compares the first four args: "wx7001", which no delegate method returns, then the
        // delegate's mini-program app id, its path and its type 0.
        assertEquals(Arrays.asList("wx7001", "gh_0123456789ab", "pages/index?from=game", "0"), Arrays.asList(args).subList(0, 4));
        // The last request the server received must carry the delegate's game id and a sign of 32
        // characters.
        StandInServer.Request request = server.received.get(server.received.size() - 1);
        assertEquals("7001", request.param("game_id"));
        assertEquals(32, request.param("sign").length());
    }

    @SuppressWarnings("unchecked")
    private static List<TrackModel> tracked() throws Exception {
        // Track keeps its events in a private static list named cacheTrack, read here by
        // reflection.
        Field field = Track.class.getDeclaredField("cacheTrack");
        field.setAccessible(true);
        return (List<TrackModel>) field.get(null);
    }

    @Test
    public void failedConfigRequestIsTracked() throws Exception {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(server.baseUrl()));
        // An unknown config path makes the request fail. launch must then track
        // launch_mini_program_failed with the delegate's path and a message containing "http 404".
        MPLauncher.getInstance().launch(activity, delegate(urls, "/mini_program/unknown"));
        waitFor(() -> !tracked().isEmpty());

        TrackModel event = tracked().get(tracked().size() - 1);
        assertEquals("launch_mini_program_failed", event.getEvent_id());
        assertEquals("pages/index?from=game", event.getExtension().get("path"));
        assertTrue(event.getExtension().get("message"), event.getExtension().get("message").contains("http 404"));
    }
}

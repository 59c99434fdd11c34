/*
 * Checks that an uncaught exception on a background thread is reported through
 * CrashReporterWrapper in two places: as a report at the crash upload endpoint and as an
 * infra.app.crash event. The upload URL comes from a system property and the event pipeline from
 * NeuronsWrapperTest's config, both aimed at the StandInServer. tearDown restores the default
 * uncaught handler and clears the property, since both are process-wide and would leak into later
 * tests.
 */
package com.calvalio.lib.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.bilibili.lib.crashreport.CrashReporter;
import com.calvalio.lib.base.config.CrashConfig;
import com.calvalio.lib.neurons.NeuronsWrapper;
import com.calvalio.lib.neurons.NeuronsWrapperTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import localserver.DownloadCrashEndpoints;
import localserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterWrapperTest {

    private final StandInServer server = StandInServer.start();
    /**
     * Captured when the test instance is created, before init runs, so tearDown can put the
     * earlier handler back.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        System.clearProperty(CrashReporter.PROP_UPLOAD_URL);
    }

    @Test
    public void uncaughtExceptionIsReportedWithExtras() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty(CrashReporter.PROP_UPLOAD_URL, server.baseUrl() + "/crash/upload");
        NeuronsWrapper.init(context, NeuronsWrapperTest.config(server));
        CrashConfig config = new CrashConfig();
        config.appId = "13";
        config.appVersionCode = 7;
        config.channel = "test";
        config.buvid = "XY13";
        config.isUploadProcess = true;
        // The provider returns an empty zone, while addExtra sets s1 below; the report must carry
        // s1, so the empty value does not replace the added extra.
        config.dynamicConfigInfoProvider = () -> {
            Map<String, String> extra = new HashMap<>();
            extra.put("scene", "battle");
            extra.put("zone", "");
            return extra;
        };
        CrashReporterWrapper.init(context, config);
        CrashReporterWrapper.addExtra("zone", "s1");
        CrashReporterWrapper.setUserId(context, "42");

        // join returns only after the thread has ended, and the uncaught handler runs on that
        // thread before it ends. Anything the handler does synchronously is therefore finished
        // before the scan below.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom in battle");
        }, "game-logic");
        thread.start();
        thread.join();

        JSONObject report = null;
        // CRASH_REPORTS is static and can hold reports from other tests, so the loop keeps the
        // last one carrying this message.
        for (JSONObject r : DownloadCrashEndpoints.CRASH_REPORTS) {
            if ("boom in battle".equals(r.optString("message"))) {
                report = r;
            }
        }
        assertNotNull(report);
        assertEquals("1", report.getString("crash_type"));
        assertEquals("game-logic", report.getString("thread"));
        assertEquals("battle", report.getString("scene"));
        assertEquals("s1", report.getString("zone"));
        assertEquals("42", report.getString("user_id"));
        assertEquals("XY13", report.getString("buvid"));
        assertEquals("7", report.getString("version_code"));
        // No files may remain under filesDir/crashreport once the report has been uploaded.
        String[] left = new File(context.getFilesDir(), "crashreport").list();
        assertEquals(0, left == null ? 0 : left.length);

        // Reuses the neurons helper, which polls for the event for up to 10 seconds.
        JSONObject event = NeuronsWrapperTest.awaitEvent("infra.app.crash").getJSONObject("extended_fields");
        assertEquals("battle", event.getString("scene"));
        assertEquals("boom in battle", event.getString("message"));
    }
}

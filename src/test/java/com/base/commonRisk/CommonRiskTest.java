/*
 * Checks CommonRisk's risk page flow end to end. waitForRisk blocks a worker thread while
 * RiskActivity is started with the given URL. The page's finishWithJson answer both finishes the
 * activity and becomes waitForRisk's return value. The helper plays the page's side by building
 * the started intent through Robolectric. The last test covers input that is answered without
 * opening the page.
 */
package com.base.commonRisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calvalio.webcontainer.CommonWebView;
import com.calvalio.webcontainer.WebContainerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonRiskTest {

    /** waitForRisk on a worker thread; the risk page answers through finishWithJson with pageAnswer. */
    private String waitForRiskAnswered(String pageAnswer) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // "unset" stays if the worker never returns, and a throwable is turned into text, so a
        // failure shows up in assertEquals instead of being lost on the worker thread.
        String[] result = {"unset"};
        Thread worker = new Thread(() -> {
            try {
                result[0] = CommonRisk.waitForRisk(app, "86154", "http://127.0.0.1/risk?code=86154");
            } catch (Throwable t) {
                result[0] = "error " + t;
            }
        });
        worker.start();
        Intent started = null;
        // Polls up to 200 times at 10 ms, about 2 s, idling the main looper between checks. If
        // nothing starts, started stays null and the next assertion fails.
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(10);
            }
        }
        assertEquals(RiskActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context passed to waitForRisk, not from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityController<RiskActivity> controller = Robolectric.buildActivity(RiskActivity.class, started).setup();
        CommonWebView view = WebContainerTest.finishLoad(controller.get(), R.id.wv_gsc_risk);
        assertEquals("http://127.0.0.1/risk?code=86154", shadowOf(view).getLastLoadedUrl());
        WebContainerTest.callFromPage(view, "finishWithJson", pageAnswer);
        // The worker returns only after finishWithJson releases waitForRisk; join bounds that wait
        // at 5 s.
        worker.join(5000);
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        return result[0];
    }

    @Test
    public void waitForRiskReturnsThePagesJson() throws Exception {
        assertEquals("{\"verify\":\"ok\",\"token\":\"t1\"}", waitForRiskAnswered("{\"verify\":\"ok\",\"token\":\"t1\"}"));
    }

    @Test
    public void waitForRiskGivesNullForEmptyObject() throws Exception {
        // An empty JSON object counts as no answer, so waitForRisk gives null.
        assertNull(waitForRiskAnswered("{}"));
    }

    @Test
    public void badInputIsAnsweredAtOnce() throws Throwable {
        List<String> results = new ArrayList<>();
        results.add("before");
        // With an empty URL, the callback runs with null before openRisk returns. Index 1 exists
        // only if the callback already ran, and String.valueOf turns the null into "null" for the
        // comparison.
        CommonRisk.openRisk(RuntimeEnvironment.getApplication(), "1", "", results::add);
        assertEquals("null", String.valueOf(results.get(1)));
        try {
            // Called on the test thread instead of a worker, waitForRisk throws
            // IllegalStateException rather than blocking.
            CommonRisk.waitForRisk(RuntimeEnvironment.getApplication(), "1", "http://127.0.0.1/risk");
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}

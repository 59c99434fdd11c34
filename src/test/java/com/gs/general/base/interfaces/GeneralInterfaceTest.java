/*
 * Tests GeneralInterface's line switching against a local server started through StandInServer.
 * Each request is given a list of base URLs. The tests check which lines were tried, the
 * SwitchState values reported through switchLines, and the final result. Result collects the
 * single answer to a request, and await drains the main looper until it arrives. deadLine yields a
 * base URL on a just-closed local port, so a connection to it fails.
 */
package com.gs.general.base.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;
import com.http.lib.model.SwitchState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.StandInServer;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class GeneralInterfaceTest {

    /**
     * One Result per request: done turns true on either onSuccess or onError, and every
     * switchLines call is appended to switches.
     */
    static class Result extends StringCallback {
        String body;
        HttpException error;
        final List<SwitchState> switches = new ArrayList<>();
        boolean done;

        @Override
        public void onSuccess(Request request, String response) {
            body = response;
            done = true;
        }

        @Override
        public void onError(Request request, HttpException e) {
            error = e;
            done = true;
        }

        @Override
        public void switchLines(List<String> urls, SwitchState switchState) {
            switches.add(switchState);
        }

        Result await() throws InterruptedException {
            // Up to 1000 rounds of 10 ms, about 10 s, before failing with "no answer".
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    private final StandInServer server = StandInServer.start();

    /** A base URL that refuses connections: a port that was just free. */
    static String deadLine() throws Exception {
        // Port 0 lets the system pick a free port; closing the socket at the end of the try leaves
        // nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void getSwitchesLinesAndRemembersTheOneThatAnswered() throws Exception {
        // The dead line comes first, so the request must switch to the server to get an answer.
        List<String> lines = Arrays.asList(deadLine(), server.baseUrl());
        Result get = new Result();
        GeneralInterface.requestGet(Collections.singletonMap("role", "mage"), lines, "/general/echo", get);
        JSONObject answer = new JSONObject(get.await().body);
        assertEquals("GET", answer.getString("method"));
        assertEquals("mage", answer.getJSONObject("params").getString("role"));
        assertEquals("Mozilla/5.0 ObraTix", answer.getString("ua"));
        // One switch: START when leaving the dead line, then SUCCESS once the server answers.
        assertEquals(Arrays.asList(SwitchState.START, SwitchState.SUCCESS), get.switches);

        Result again = new Result();
        // This request reports no switches, so it goes straight to the line that answered before.
        GeneralInterface.requestGet(null, lines, "/general/echo", again);
        assertEquals(0, new JSONObject(again.await().body).getInt("code"));
        assertTrue(again.switches.isEmpty());
    }

    @Test
    public void lineFailingTheProbeIsSkipped() throws Exception {
        Result post = new Result();
        // Only requests received after this count are checked, so earlier traffic on the server is
        // ignored.
        int before = server.received.size();
        // The last path is a probe: before the POST, each reachable line gets a GET on it, and
        // only a line whose probe succeeds receives the POST.
        GeneralInterface.requestPost(Collections.singletonMap("role", "monk"),
                Arrays.asList(deadLine(), server.baseUrl() + "/gone", server.baseUrl()),
                "/general/echo", -1, -1, "/general/echo", post);
        assertEquals("monk", new JSONObject(post.await().body).getJSONObject("params").getString("role"));
        // Two STARTs, one for leaving the dead line and one for leaving /gone after its probe
        // failed, then SUCCESS.
        assertEquals(Arrays.asList(SwitchState.START, SwitchState.START, SwitchState.SUCCESS), post.switches);
        List<String> paths = new ArrayList<>();
        for (StandInServer.Request r : server.received.subList(before, server.received.size())) {
            paths.add(r.method + " " + r.path);
        }
        // The dead line leaves no record, /gone gets only its probe, and the working line gets its
        // probe and then the POST.
        assertEquals(Arrays.asList("GET /gone/general/echo", "GET /general/echo", "POST /general/echo"), paths);
    }

    @Test
    public void switchLimitReachedGivesNetworkError() throws Exception {
        Result post = new Result();
        // one switch allowed: the third line, which would answer, is never tried
        GeneralInterface.requestPost(null, Arrays.asList(deadLine(), deadLine(), server.baseUrl()),
                "/general/echo", 2000, 1, null, post);
        // The request ends in onError and no body is set.
        assertNull(post.await().body);
        assertEquals(HttpException.ERROR_NETWORK, post.error.getErrorCode());
        // The error keeps the connection failure as its cause.
        assertTrue(post.error.getCause() instanceof ConnectException);
        // START for the one allowed switch, then FAIL when the second dead line also refuses.
        assertEquals(Arrays.asList(SwitchState.START, SwitchState.FAIL), post.switches);
    }
}

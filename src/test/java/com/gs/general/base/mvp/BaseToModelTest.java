package com.gs.general.base.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.http.lib.callback.JsonCallback;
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
import java.util.Map;

import localserver.StandInServer;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class BaseToModelTest {

    static class Model extends BaseToModel {
        final List<String> urls;

        Model(String... urls) {
            this.urls = Arrays.asList(urls);
        }

        @Override
        public List<String> getUrls() {
            return urls;
        }
    }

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
    private static String deadLine() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    private static Map<String, Object> params(String value) {
        return Collections.singletonMap("role", value);
    }

    @Test
    public void getAndPostSwitchToTheSecondLine() throws Exception {
        Model model = new Model(deadLine(), server.baseUrl());
        Result get = new Result();
        model.executeGet(params("mage"), "/general/echo", get);
        JSONObject answer = new JSONObject(get.await().body);
        assertEquals("GET", answer.getString("method"));
        assertEquals("mage", answer.getJSONObject("params").getString("role"));
        assertEquals("Mozilla/5.0 ObraTix", answer.getString("ua"));
        assertEquals(Arrays.asList(SwitchState.START, SwitchState.SUCCESS), get.switches);

        // the line that answered is tried first next time
        Result again = new Result();
        model.executeGet(params("rogue"), "/general/echo", again);
        assertEquals("rogue", new JSONObject(again.await().body).getJSONObject("params").getString("role"));
        assertTrue(again.switches.isEmpty());

        Result post = new Result();
        new Model(deadLine(), server.baseUrl()).execute(params("bard"), "general/echo", post);
        answer = new JSONObject(post.await().body);
        assertEquals("POST", answer.getString("method"));
        assertEquals("bard", answer.getJSONObject("params").getString("role"));
        assertEquals(Arrays.asList(SwitchState.START, SwitchState.SUCCESS), post.switches);
    }

    @Test
    public void lineFailingTheProbeIsSkipped() throws Exception {
        Result post = new Result();
        int before = server.received.size();
        new Model(deadLine(), server.baseUrl() + "/gone", server.baseUrl())
                .execute(params("monk"), "/general/echo", "/general/echo", post);
        assertEquals("/general/echo", new JSONObject(post.await().body).getString("path"));
        assertEquals(Arrays.asList(SwitchState.START, SwitchState.START, SwitchState.SUCCESS), post.switches);
        List<String> paths = new ArrayList<>();
        for (StandInServer.Request r : server.received.subList(before, server.received.size())) {
            paths.add(r.method + " " + r.path);
        }
        assertEquals(Arrays.asList("GET /gone/general/echo", "GET /general/echo", "POST /general/echo"), paths);
    }

    @Test
    public void switchLimitReachedGivesNetworkError() throws Exception {
        Result post = new Result();
        // one switch allowed: the third line, which would answer, is never tried
        new Model(deadLine(), deadLine(), server.baseUrl()).execute(params("x"), "/general/echo", 2000, 1, post);
        assertNull(post.await().body);
        assertEquals(HttpException.ERROR_NETWORK, post.error.getErrorCode());
        assertTrue(post.error.getCause() instanceof ConnectException);
        assertEquals(Arrays.asList(SwitchState.START, SwitchState.FAIL), post.switches);
    }

    static class Echo {
        String method;
        String path;
    }

    @Test
    public void jsonCallbackParsesIntoItsType() throws Exception {
        final Echo[] echo = new Echo[1];
        new Model(server.baseUrl()).executeGet(params("x"), "/general/echo", -1, -1, null, new JsonCallback<Echo>() {
            @Override
            public void onSuccess(Request request, Echo response) {
                echo[0] = response;
            }

            @Override
            public void onError(Request request, HttpException e) {
            }

            @Override
            public void switchLines(List<String> urls, SwitchState switchState) {
            }
        });
        for (int i = 0; i < 1000 && echo[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("GET", echo[0].method);
        assertEquals("/general/echo", echo[0].path);
    }
}

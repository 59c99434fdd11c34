/*
 * Checks that BaseToModel requests walk the URL list returned by getUrls in order, skipping a
 * first entry that cannot be reached, and that a typed JsonCallback gets its reply parsed. Model
 * supplies the lines, while Result and an anonymous JsonCallback record what arrives. The await
 * helpers spin the main looper until a callback has written its slot. Requests go to the echo path
 * of the server from StandInServer.start(), whose JSON reply carries the method, path and params
 * it received.
 */
package com.gs.general.base.mvp;

import static org.junit.Assert.assertEquals;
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

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.StandInServer;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class BaseToModelTest {

    /**
     * Minimal BaseToModel whose only job is to hand back a fixed list of base URLs, tried in the
     * order given.
     */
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

    /**
     * Errors also fill body, as "error " plus the code, so await stops on failure and the later
     * JSON parse or assert shows it; switches keeps every SwitchState in the order it arrived.
     */
    static class Result extends StringCallback {
        String body;
        final List<SwitchState> switches = new ArrayList<>();

        @Override
        public void onSuccess(Request request, String response) {
            body = response;
        }

        @Override
        public void onError(Request request, HttpException e) {
            body = "error " + e.getErrorCode();
        }

        @Override
        public void switchLines(List<String> urls, SwitchState switchState) {
            switches.add(switchState);
        }
    }

    private final StandInServer server = StandInServer.start();

    /**
     * The socket binds to a free port chosen by the system and is closed when the try block ends,
     * so the returned URL points at a port with no listener and any connection to it fails.
     */
    private static String deadLine() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about ten seconds, idling the main looper each
     * time so callbacks posted there run; on timeout it returns quietly and leaves the slot null
     * for the caller's assert.
     */
    private static void await(Object[] holder, int index) throws InterruptedException {
        for (int i = 0; i < 1000 && holder[index] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The same ten-second poll, ending as soon as onSuccess or onError has set body; returns null
     * if neither ran.
     */
    private static String await(Result result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.body == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.body;
    }

    @Test
    public void getAndPostReachTheSecondLine() throws Exception {
        Result get = new Result();
        new Model(deadLine(), server.baseUrl()).executeGet(Collections.singletonMap("role", "mage"), "/general/echo", get);
        JSONObject answer = new JSONObject(await(get));
        assertEquals("GET", answer.getString("method"));
        assertEquals("mage", answer.getJSONObject("params").getString("role"));
        // Only START and SUCCESS are expected, so falling past the dead first line must not report
        // any extra switch state.
        assertEquals(Arrays.asList(SwitchState.START, SwitchState.SUCCESS), get.switches);

        Result post = new Result();
        // This path has no leading slash, unlike the GET above, and must still reach the same echo
        // endpoint.
        new Model(deadLine(), server.baseUrl()).execute(Collections.singletonMap("role", "bard"), "general/echo", post);
        answer = new JSONObject(await(post));
        assertEquals("POST", answer.getString("method"));
        assertEquals("bard", answer.getJSONObject("params").getString("role"));
        assertEquals(Arrays.asList(SwitchState.START, SwitchState.SUCCESS), post.switches);
    }

    static class Echo {
        String method;
        String path;
    }

    @Test
    public void jsonCallbackParsesIntoItsType() throws Exception {
        // A one-element array lets the anonymous callback hand its result out, because a local
        // captured by it must be effectively final.
        final Echo[] echo = new Echo[1];
        new Model(server.baseUrl()).executeGet(null, "/general/echo", -1, -1, null, new JsonCallback<Echo>() {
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
        await(echo, 0);
        assertEquals("GET", echo[0].method);
        // Echo's fields are filled from the reply's JSON keys of the same names.
        assertEquals("/general/echo", echo[0].path);
    }
}

package com.android.data.sdk.net;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.android.data.sdk.api.APICallback;
import com.android.data.sdk.domain.model.RuntimeThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import localserver.DataCollectEndpoints;
import localserver.StandInServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Where NetworkExecutor delivers an answer, and that it gives its connection back.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkExecutorTest {
    private OkHttpClient client;
    private Request request;

    @Before
    public void setUp() {
        client = new OkHttpClient();
        request = new Request.Builder().url(StandInServer.start().baseUrl() + DataCollectEndpoints.REPORT_PATH).build();
    }

    @Test
    public void workerThreadGetsTheAnswerOnItsOwnLooper() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // Each callback quits the worker's looper, so Looper.loop returns and the thread ends.
        // join waits at most 5 s, and a missed delivery leaves answer null.
        Thread worker = new Thread(() -> {
            new NetworkExecutor.Builder().async(false).callback(RuntimeThread.CALLER, new APICallback() {
                public void onSuccess(String response) { answer.set(response); Looper.myLooper().quit(); }
                public void onFail(Throwable t) { answer.set(String.valueOf(t)); Looper.myLooper().quit(); }
            }).build().execute(client, request);
            Looper.loop();
        });
        worker.setDaemon(true);
        worker.start();
        worker.join(5000);
        assertEquals("{\"code\":0}", answer.get());
    }

    @Test
    public void answerWithoutCallbackReleasesItsConnection() {
        new NetworkExecutor.Builder().async(false).callback(RuntimeThread.EXECUTOR, null).build().execute(client, request);
        // Checked straight after execute, so the test relies on async(false) having finished the
        // call by then. One idle pooled connection means the unread response was closed.
        assertEquals(1, client.connectionPool().idleConnectionCount());
    }
}

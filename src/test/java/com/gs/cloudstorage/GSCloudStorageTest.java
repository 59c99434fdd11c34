/*
 * Runs GSCloudStorage's register, upload, list, download and delete calls against a local HTTP
 * server started through StandInServer, and checks the archive manager screen that open starts.
 * Before each test, setUp clears any registration and initialises the storage again with a fresh
 * activity and the server's base URL. Calls answer asynchronously through ICallback. Answers
 * records each answer in order, and await polls until complete arrives while draining the main
 * looper. Tests check that a success reports ok then complete, and that a failure reports once
 * with its code before complete.
 */
package com.gs.cloudstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.gs.base.mvp.ICallback;
import com.obratix.android.proxy.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GSCloudStorageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The same storage object serves all calls in a test; setUp resets its registration so one
     * test's login does not carry into the next.
     */
    private final GSCloudStorage cs = GSCloudStorage.getInstance();
    private Activity activity;

    /** Records every answer a callback gets: "ok", "fail:<code>" and "complete". */
    private static final class Answers implements ICallback<Bundle> {
        /**
         * Kept in arrival order, so tests compare the whole sequence, e.g. [ok, complete] or
         * [fail:40101, complete].
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The Bundle from the latest success, read for archive_id and archives.
         */
        Bundle data;

        @Override
        public void onSuccess(Bundle data) {
            this.data = data;
            calls.add("ok");
        }

        @Override
        public void onFailure(String msg, String errCode) {
            calls.add("fail:" + errCode);
        }

        @Override
        public void onComplete() {
            calls.add("complete");
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears any account left by an earlier test; failuresAnswerOnceWithTheirCode relies on
        // starting unregistered.
        cs.resetRegisterInfo(null, null, null);
        // The only server line is the server's base URL plus the cloud-storage path from
        // CloudStorageEndpoints.BASE.
        cs.init(activity, "game1", "1.0", "4399", new ArrayList<>(Collections.singletonList(
                StandInServer.start().baseUrl() + localserver.CloudStorageEndpoints.BASE)));
    }

    private Answers await(Answers answers) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about 5 s; on timeout it returns what was recorded,
        // so the caller's assertion shows the partial sequence.
        for (int i = 0; i < 500 && !answers.calls.contains("complete"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers;
    }

    /** Registers a new channel user, so each test sees only its own archives on the shared stand-in. */
    private Answers register() throws InterruptedException {
        Answers answers = new Answers();
        // nanoTime makes the user id different on every call.
        cs.register("u" + System.nanoTime(), "channel-token", Collections.singletonMap("sdk_ver", "1"), answers);
        return await(answers);
    }

    @Test
    public void uploadListDownloadDelete() throws Exception {
        assertFalse(cs.isRegistered());
        assertEquals(List.of("ok", "complete"), register().calls);
        assertTrue(cs.isRegistered());

        File save = tmp.newFile("save.dat");
        byte[] bytes = "level=7;gold=1200".getBytes(StandardCharsets.UTF_8);
        Files.write(save.toPath(), bytes);
        Answers upload = new Answers();
        cs.upload(save.getPath(), "第七关", 3600, "1", upload);
        // The archive id assigned by the server is what download and delete refer to below.
        String id = await(upload).data.getString("archive_id");

        Answers list = new Answers();
        cs.fetchCloudInfo(list);
        JSONArray archives = new JSONArray(await(list).data.getString("archives"));
        assertEquals(1, archives.length());
        assertEquals(id, archives.getJSONObject(0).getString("archive_id"));
        // The non-ASCII note comes back in the list exactly as it was uploaded.
        assertEquals("第七关", archives.getJSONObject(0).getString("note"));

        // The restore folder does not exist yet, so a successful download has to create it.
        File out = new File(tmp.getRoot(), "restore/save.dat");
        Answers download = new Answers();
        cs.download(id, out.getPath(), download);
        assertEquals(List.of("ok", "complete"), await(download).calls);
        // The downloaded file must match the uploaded bytes exactly.
        assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));

        Answers delete = new Answers();
        cs.delete(id, delete);
        assertEquals(List.of("ok", "complete"), await(delete).calls);
        Answers again = new Answers();
        cs.fetchCloudInfo(again);
        // After delete, the list call still succeeds, with an empty archives array.
        assertEquals(0, new JSONArray(await(again).data.getString("archives")).length());
    }

    @Test
    public void failuresAnswerOnceWithTheirCode() throws Exception {
        Answers unregistered = new Answers();
        cs.fetchCloudInfo(unregistered);
        // A list call made before registering fails with code 40101.
        assertEquals(List.of("fail:40101", "complete"), await(unregistered).calls);

        Answers badAccount = new Answers();
        // An empty user id and token are refused with code 40001.
        cs.register("", "", null, badAccount);
        assertEquals(List.of("fail:40001", "complete"), await(badAccount).calls);

        // Only a valid account is needed for the calls below, so this result is not checked.
        register();
        Answers unknown = new Answers();
        cs.download("no-such-id", new File(tmp.getRoot(), "x.dat").getPath(), unknown);
        assertEquals(List.of("fail:40401", "complete"), await(unknown).calls);

        Answers noFile = new Answers();
        cs.upload(new File(tmp.getRoot(), "missing.dat").getPath(), "", 0, null, noFile);
        // A local file that does not exist fails with GSCloudStorage.CODE_LOCAL_FILE.
        assertEquals(List.of("fail:" + GSCloudStorage.CODE_LOCAL_FILE, "complete"), await(noFile).calls);
    }

    @Test
    public void openShowsTheArchiveManagerWithTheList() throws Exception {
        register();
        File save = tmp.newFile("slot.dat");
        Files.write(save.toPath(), new byte[]{1, 2, 3});
        Answers upload = new Answers();
        cs.upload(save.getPath(), "自动存档", 120, null, upload);
        await(upload);

        cs.open(save.getPath(), "自动存档", 120);
        // open starts GSCloudArchiveActivity, so the test builds it from the captured intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GSCloudArchiveActivity screen = Robolectric.buildActivity(GSCloudArchiveActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_cs_archives);
        // The list fills asynchronously, so the adapter is polled for up to about 5 s.
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        // The first item's text starts with the note given at upload.
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith("自动存档"));
    }
}

/*
 * Tests EditorDownloader through its observer callbacks: a full download, pause and resume, cancel
 * with and without deleting the temp file, and a 404 failure. Recorder turns each callback into a
 * text line and can pause or cancel the task once, at its first loading update. idleUntil pumps
 * the main looper until the last line starts with a given word. Files come from the
 * StandInServer's /download/size/name path, and expected rebuilds their bytes. A download in
 * progress keeps its data in name.tmp inside dir.
 */
package com.calvalio.cobbler.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadObserverManagerTest {

    /**
     * 300 KB is 307200 bytes; for this size the first loading update reports 2 percent, as the
     * first test asserts.
     */
    private static final int SIZE = 300 * 1024;

    private final StandInServer server = StandInServer.start();
    /**
     * Shared by all tests; each test uses its own file name, so files from one test do not collide
     * with another's.
     */
    private final String dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl").getPath();

    /** Records each callback as text; stops or pauses the task at its first loading update when asked. */
    private static class Recorder implements DownloadObserver {
        final List<String> events = new ArrayList<>();
        /**
         * "cancel" or "pause" acts once, at the first onLoading, and is then cleared; null means
         * record only.
         */
        String onFirstLoading;
        /**
         * Becomes true if any callback runs on a thread other than the main one; the |= keeps it
         * true once set.
         */
        boolean offMainThread;

        private void add(String event) {
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            events.add(event);
        }

        @Override
        public void onCreate(long taskId) {
            add("create");
        }

        @Override
        public void onReady(long taskId) {
            add("ready");
        }

        @Override
        public void onLoading(long taskId, long speed, long total, long loaded, int percent) {
            add("loading " + percent);
            if ("cancel".equals(onFirstLoading)) {
                // Cancels from inside the callback; true asks for the temp file to be deleted,
                // which the cancel test checks.
                EditorDownloader.cancel(taskId, true);
            } else if ("pause".equals(onFirstLoading)) {
                EditorDownloader.pause(taskId);
            }
            // Cleared after the first update, so later loading updates are only recorded.
            onFirstLoading = null;
        }

        @Override
        public void onPause(long taskId, long total, long loaded) {
            add("pause " + loaded + "/" + total);
        }

        @Override
        public void onFinish(long taskId, String dir, String fileName) {
            add("finish " + new File(dir, fileName).getName());
        }

        @Override
        public void onCancel(long taskId) {
            add("cancel");
        }

        @Override
        public void onError(long taskId, String hintMsg, long total, long loaded) {
            add("error " + hintMsg);
        }

        /**
         * Returns an empty string when nothing has arrived, so the startsWith checks in idleUntil
         * are false instead of throwing.
         */
        String last() {
            return events.isEmpty() ? "" : events.get(events.size() - 1);
        }
    }

    /**
     * The first test asserts that every callback runs on the main thread, so no callback arrives
     * unless the looper is idled. The loop idles every 5 ms, and after 10 seconds the assertion
     * fails with the full event list.
     */
    private static void idleUntil(Recorder recorder, String prefix) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!recorder.last().startsWith(prefix) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(recorder.events.toString(), recorder.last().startsWith(prefix));
    }

    /**
     * Each byte is its index mod 251, so byte 250 is 250, byte 251 is 0 again and byte 300 is 49.
     */
    private static byte[] expected(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i % 251);
        }
        return bytes;
    }

    @Test
    public void downloadMovesThroughLoadingToFinish() throws Exception {
        Recorder recorder = new Recorder();
        long id = EditorDownloader.download(server.baseUrl() + "/download/" + SIZE + "/a", dir, "a.bin", recorder);
        idleUntil(recorder, "finish");

        // The first three callbacks are fixed: create, then ready, then a loading update at 2
        // percent.
        assertEquals(List.of("create", "ready", "loading 2"), recorder.events.subList(0, 3));
        assertEquals("loading 100", recorder.events.get(recorder.events.size() - 2));
        assertEquals("finish a.bin", recorder.last());
        assertFalse(recorder.offMainThread);
        assertArrayEquals(expected(SIZE), Files.readAllBytes(new File(dir, "a.bin").toPath()));
        // After finish the temp file is gone and TaskQueue no longer holds the task.
        assertFalse(new File(dir, "a.bin.tmp").exists());
        assertNull(TaskQueue.getTaskById(id));
    }

    @Test
    public void pausedDownloadResumesFromItsTempFile() throws Exception {
        Recorder recorder = new Recorder();
        recorder.onFirstLoading = "pause";
        long id = EditorDownloader.download(server.baseUrl() + "/download/" + SIZE + "/b", dir, "b.bin", recorder);
        idleUntil(recorder, "pause");
        // The temp file's length at pause must equal the loaded count in the pause callback and
        // lie strictly between 0 and SIZE.
        long kept = new File(dir, "b.bin.tmp").length();
        assertEquals("pause " + kept + "/" + SIZE, recorder.last());
        assertTrue(kept > 0 && kept < SIZE);

        // Resume continues from the kept temp file, and the final file must still match byte for
        // byte.
        EditorDownloader.resume(id);
        idleUntil(recorder, "finish");
        assertArrayEquals(expected(SIZE), Files.readAllBytes(new File(dir, "b.bin").toPath()));
    }

    @Test
    public void cancelDeletesTempFileOnlyWhenAsked() throws Exception {
        Recorder deleting = new Recorder();
        deleting.onFirstLoading = "cancel";
        long id = EditorDownloader.download(server.baseUrl() + "/download/" + SIZE + "/c", dir, "c.bin", deleting);
        idleUntil(deleting, "cancel");
        assertFalse(new File(dir, "c.bin.tmp").exists());
        assertFalse(new File(dir, "c.bin").exists());
        assertNull(TaskQueue.getTaskById(id));

        Recorder keeping = new Recorder();
        keeping.onFirstLoading = "pause";
        id = EditorDownloader.download(server.baseUrl() + "/download/" + SIZE + "/d", dir, "d.bin", keeping);
        idleUntil(keeping, "pause");
        // Cancel with false on a paused task keeps d.bin.tmp on disk but still removes the task
        // from TaskQueue.
        EditorDownloader.cancel(id, false);
        idleUntil(keeping, "cancel");
        assertTrue(new File(dir, "d.bin.tmp").exists());
        assertNull(TaskQueue.getTaskById(id));
    }

    @Test
    public void failedDownloadReportsItsHintAndLeavesTheQueue() throws Exception {
        Recorder recorder = new Recorder();
        // The size segment "none" is not a number; the expected result is an "HTTP 404" hint with
        // no loading callbacks at all.
        long id = EditorDownloader.download(server.baseUrl() + "/download/none/e", dir, "e.bin", recorder);
        idleUntil(recorder, "error");
        assertEquals(List.of("create", "ready", "error HTTP 404"), recorder.events);
        assertNull(TaskQueue.getTaskById(id));
    }
}

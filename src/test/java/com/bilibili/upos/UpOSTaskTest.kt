/*
 * Drives UpOSTask uploads of a generated MP4 and of a meta file against a StandInServer. Each test
 * checks what the server stored, the order of its requests, and what the forward tracker reported.
 * setUp points the pre-upload URL at the server and installs a ForwardTracker that copies each
 * report with a step tag. box builds MP4-style boxes: a 4-byte big-endian size that includes the
 * 8-byte header, a 4-byte type, then random filler. waitUntil pumps the main looper until a
 * condition holds or 20 seconds pass.
 */
package com.bilibili.upos

import android.os.Looper
import com.bilibili.base.connectivity.ConnectivityMonitor
import com.bilibili.upos.videoupload.UpOSTask
import com.bilibili.upos.videoupload.UploadProvider
import com.bilibili.upos.videoupload.UploadTaskInfo
import com.bilibili.upos.videoupload.callback.DefaultUploadCallback
import com.bilibili.upos.videoupload.callback.UploadTaskInterceptor
import com.bilibili.upos.videoupload.internal.IStepTask
import com.bilibili.upos.videoupload.utils.UploadUtils
import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.random.Random
import localserver.StandInServer
import localserver.UposEndpoints
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpOSTaskTest {

  private val server = StandInServer.start()
  private val app = RuntimeEnvironment.getApplication()
  private val events = CopyOnWriteArrayList<String>()
  /**
   * Each entry is the tracker's map plus a step key of "pre" or "merge", kept in arrival order.
   */
  private val reports = CopyOnWriteArrayList<Map<String, String>>()
  private val provider = object : UploadProvider {
    override fun getVersionCode() = 77
    override fun threadPoolExecutor() = Executors.newCachedThreadPool()
    override fun isFreeData() = true
  }
  private val callback = object : DefaultUploadCallback() {
    override fun onSuccess(info: UploadTaskInfo?, resultFile: String?) { events += "success $resultFile" }
    override fun onFail(info: UploadTaskInfo?, error: Int) { events += "fail $error" }
  }

  @Before
  fun setUp() {
    ConnectivityMonitor.getInstance().startup(app)
    System.setProperty(UploadUtils.PREUPLOAD_URL_PROPERTY, server.baseUrl() + "/upos/preupload")
    // forwardTracker is set on UpOSTask itself, not on one task, so each setUp replaces whatever
    // an earlier test installed.
    UpOSTask.forwardTracker = object : UpOSTask.ForwardTracker {
      override fun onPreUpload(params: HashMap<String, String>) { reports += params + ("step" to "pre") }
      override fun onMerge(params: HashMap<String, String>) { reports += params + ("step" to "merge") }
    }
  }

  private fun waitUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
  }

  /**
   * The size counts the whole box including its header, so the filler is size - 8 bytes;
   * box("ftyp", 24, rnd) is 24 bytes with 16 bytes of filler. writeBytes keeps the low byte of
   * each char, which is exact for an ASCII type.
   */
  private fun box(type: String, size: Int, fill: Random) = ByteArrayOutputStream().also {
    DataOutputStream(it).apply { writeInt(size); writeBytes(type); write(fill.nextBytes(size - 8)) }
  }.toByteArray()

  @Test
  fun encodedVideoSendsMetaFirstThenChunksMoovFirstAndArrivesWhole() {
    // A fixed seed gives the same bytes on every run. The file is 24 + 200000 + 4000 = 204024
    // bytes. With 65536-byte chunks, moov starts at byte 200024, inside chunk 4, which covers
    // bytes 196608 to 204023.
    val rnd = Random(3)
    // ftyp, a 200 KB mdat, then moov in the fourth 64 KB chunk
    val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(box("ftyp", 24, rnd) + box("mdat", 200_000, rnd) + box("moov", 4_000, rnd)) }
    val task = UpOSTask.Builder(app, video.path).setProfile("ugc").setMetaProfile("meta").setProvider(provider).build()!!
    task.addUploadCallback(callback)
    task.start()
    val metaDir = File(app.cacheDir, "video_upload")
    // Waits for both a terminal callback and an empty video_upload directory under cacheDir, so
    // the assertions run only once the meta work files are gone.
    waitUntil { events.isNotEmpty() && metaDir.list().isNullOrEmpty() }

    // single() also proves that exactly one terminal callback arrived.
    val uri = events.single().removePrefix("success ")
    assertTrue(uri, uri.startsWith("upos://ugc/"))
    val videoPath = "/upos/" + uri.removePrefix("upos://")
    assertArrayEquals(video.readBytes(), UposEndpoints.FILES[videoPath])
    // Lists the chunk PUTs to the video's path in arrival order by partNumber; the chunk holding
    // moov, number 4, must come before 1, 2 and 3.
    val parts = server.received.filter { it.path == videoPath && it.method == "PUT" }.map { it.query["partNumber"] }
    assertEquals(listOf("4", "1", "2", "3"), parts)

    // the meta file went up under its own profile and named the video's boxes; the video's pre-upload names it
    val metaPre = server.received.first { it.path == "/upos/preupload" && it.query["profile"] == "meta" }
    // The video's pre-upload carries the meta file's URI in meta_upos_uri, and the index check
    // proves that the meta pre-upload was sent earlier.
    val videoPre = server.received.last { it.path == "/upos/preupload" && it.query["profile"] == "ugc" }
    val metaUri = videoPre.query["meta_upos_uri"]!!
    assertTrue(server.received.indexOf(metaPre) < server.received.indexOf(videoPre))
    // The stored meta upload is JSON holding the provider's version code 77 and the boxes in file
    // order, so index 2 is moov after ftyp and mdat.
    val meta = JSONObject(String(UposEndpoints.FILES["/upos/" + metaUri.removePrefix("upos://")]!!))
    assertEquals(77, meta.getInt("version_code"))
    assertEquals("moov", meta.getJSONArray("boxes").getJSONObject(2).getString("type"))

    // Reports are grouped by task_id, taken from the last report whose upos_uri is the video's,
    // which leaves out the meta task's reports.
    val videoReports = reports.filter { it["task_id"] == reports.last { r -> r["upos_uri"] == uri }["task_id"] }
    assertEquals(listOf("pre", "merge"), videoReports.map { it["step"] })
    // "1" here follows from the provider's isFreeData returning true.
    assertEquals("1", videoReports[0]["is_free_trafic"])
    assertEquals(metaUri, videoReports[0]["meta_url"])
    assertEquals(listOf("1", "1"), videoReports.map { it["status"] })
    assertEquals("none, ", videoReports[1]["error_msg"])
  }

  @Test
  fun metaThatCannotBeWrittenFailsWithInnerErrorAndSkipsInit() {
    // The empty meta.txt is the task's own file. The interceptor swaps the first step for a meta
    // probe of gone.mp4, which nothing creates, so the task is expected to end with fail 4.
    val metaFile = File(app.cacheDir, "meta.txt").apply { writeText("") }
    val task = UpOSTask.Builder(app, metaFile.path).setProfile("meta").setProvider(provider)
        .setTaskInterceptor(object : UploadTaskInterceptor {
          override fun intercept(context: Context, taskInfo: UploadTaskInfo): IStepTask =
              taskInfo.stepTaskFactory.createEncodeMetaProbeStepTask(context, taskInfo, File(app.cacheDir, "gone.mp4").path)
        }).build()!!
    task.addUploadCallback(callback)
    task.start()
    waitUntil { events.isNotEmpty() }
    // After the fail event, waits 300 ms and idles once more, so any late callback or request
    // shows up in the assertions below.
    Thread.sleep(300)
    shadowOf(Looper.getMainLooper()).idle()

    assertEquals(listOf("fail 4"), events)
    // The last report still names this task's upos_uri, and no request to that path shows that the
    // upload never began.
    val path = "/upos/" + reports.last()["upos_uri"]!!.removePrefix("upos://")
    assertFalse(server.received.any { it.path == path })
  }
}

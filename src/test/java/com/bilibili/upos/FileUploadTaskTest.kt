/*
 * Runs FileUploadTask uploads end to end against a StandInServer, with the pre-upload URL pointed
 * at it through a system property before each test. run builds a task for a path, attaches the
 * shared recording callback and an optional second one, and starts it through FileUploadManager.
 * It then pumps the main looper until a success or fail event appears or 20 seconds pass. Each
 * test checks the recorded event lines, the bytes the server stored, or the requests the server
 * received.
 */
package com.bilibili.upos

import android.os.Looper
import com.bilibili.base.connectivity.ConnectivityMonitor
import com.bilibili.upos.fileupload.FileUploadManager
import com.bilibili.upos.fileupload.FileUploadTask
import com.bilibili.upos.fileupload.bean.FileUploadInfo
import com.bilibili.upos.fileupload.callback.FileUploadCallback
import com.bilibili.upos.videoupload.UploadProvider
import com.bilibili.upos.videoupload.utils.UploadUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.random.Random
import localserver.StandInServer
import localserver.UposEndpoints
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileUploadTaskTest {

  /**
   * A new server for each test instance; its received list is what request counts are taken from.
   */
  private val server = StandInServer.start()
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Each callback appends one line, such as "progress 10.0" or "fail 2". The list is copy-on-write
   * so that callbacks and the waiting loop can use it from different threads.
   */
  private val events = CopyOnWriteArrayList<String>()
  private val provider = object : UploadProvider {
    override fun getVersionCode() = 1
    override fun threadPoolExecutor() = Executors.newCachedThreadPool()
    override fun isFreeData() = false
  }
  private val callback = object : FileUploadCallback {
    override fun onStart(info: FileUploadInfo) { events += "start" }
    override fun onProgress(info: FileUploadInfo, progress: Float) { events += "progress $progress" }
    override fun onSuccess(info: FileUploadInfo, uposUri: String) { events += "success $uposUri" }
    override fun onFail(info: FileUploadInfo?, errorCode: Int) { events += "fail $errorCode" }
    override fun onCancel(info: FileUploadInfo?) { events += "cancel" }
  }

  @Before
  fun setUp() {
    ConnectivityMonitor.getInstance().startup(app)
    // Set before every test; the retry test overrides it with a path whose pre-upload it expects
    // to fail.
    System.setProperty(UploadUtils.PREUPLOAD_URL_PROPERTY, server.baseUrl() + "/upos/preupload")
  }

  private lateinit var task: FileUploadTask

  private fun run(path: String, other: FileUploadCallback? = null) {
    // build() returns a nullable task, and !! makes a null build fail the test at once.
    task = FileUploadTask.Builder().setFilePath(path).setProfile("fs").setUploadProvider(provider).build()!!
    task.addUploadCallback(callback)
    other?.let { task.addUploadCallback(it) }
    FileUploadManager.getInstance().startTask(task)
    // Robolectric runs main-looper messages only when idled, so the loop idles every 10 ms until a
    // terminal event arrives. On timeout it just returns, and the assertions report whatever
    // arrived.
    val deadline = System.currentTimeMillis() + 20_000
    while (events.none { it.startsWith("success") || it.startsWith("fail") } && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
  }

  @Test
  fun fileIsPreUploadedThenPutWhole() {
    val file = File(app.cacheDir, "save.bin").apply { writeBytes(Random(7).nextBytes(150_000)) }
    run(file.path)

    assertEquals("start", events.first())
    val progress = events.filter { it.startsWith("progress") }.map { it.substringAfter(' ').toFloat() }
    // Progress is a percentage: the first reported value is 10 and the last is 100.
    assertEquals(10f, progress.first())
    assertEquals(100f, progress.last())
    val uri = events.last().removePrefix("success ")
    assertTrue(events.last(), uri.startsWith("upos://fs/"))
    assertArrayEquals(file.readBytes(), UposEndpoints.FILES["/upos/" + uri.removePrefix("upos://")])
  }

  @Test
  fun missingFileFailsWithCode2BeforeAnyRequest() {
    // Comparing the received count before and after shows that the missing file is rejected
    // without sending any request.
    val before = server.received.size
    run(File(app.cacheDir, "missing.bin").path)
    assertEquals(listOf("start", "fail 2"), events)
    assertEquals(before, server.received.size)
  }

  @Test
  fun callbackRemovingItselfMidEventLetsTheTaskFinish() {
    // Kotlin delegation forwards every other callback to the shared recorder. The overridden
    // onStart removes itself during the start event, yet the shared callback still logs start and
    // later fail 2.
    run(File(app.cacheDir, "missing.bin").path, object : FileUploadCallback by callback {
      override fun onStart(info: FileUploadInfo) { task.removeUploadCallback(this) }
    })
    assertEquals(listOf("start", "fail 2"), events)
  }

  @Test
  fun failingServerIsRetriedElevenTimesThenFailsWithCode3() {
    System.setProperty(UploadUtils.PREUPLOAD_URL_PROPERTY, server.baseUrl() + "/upos-down/preupload")
    val file = File(app.cacheDir, "save.bin").apply { writeBytes(ByteArray(10) { it.toByte() }) }
    run(file.path)
    assertEquals(listOf("start", "fail 3"), events)
    // Exactly 11 pre-upload requests reach the failing path before fail 3 is reported.
    assertEquals(11, server.received.count { it.path == "/upos-down/preupload" })
  }
}

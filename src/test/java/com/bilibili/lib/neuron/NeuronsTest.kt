/*
 * Robolectric tests for the Neurons event-reporting pipeline against a StandInServer. The delegate
 * supplies fixed identity values and sends FORCE reports to /congested, which setUp makes answer
 * 503, and TIMED reports to /log/timed. setUp registers that reply before Neurons.initialize, so
 * every test starts with the same hosts. The second test tracks one forced event, waits for the
 * watcher to receive its failed result, and then checks that TrafficPolicy backed off.
 */
package com.bilibili.lib.neuron

import android.content.pm.ApplicationInfo
import android.os.Looper
import com.bilibili.lib.neuron.api.NeuronWatcher
import com.bilibili.lib.neuron.api.Neurons
import com.bilibili.lib.neuron.internal.consumer.ConsumeResult
import com.bilibili.lib.neuron.internal.model.BATCH
import com.bilibili.lib.neuron.internal.model.FORCE
import com.bilibili.lib.neuron.internal.model.NeuronEvent
import com.bilibili.lib.neuron.internal.model.TIMED
import com.bilibili.lib.neuron.internal.policy.policy
import com.bilibili.lib.neuron.internal.traffic.TrafficPolicy
import com.bilibili.lib.neuron.internal.traffic.host
import com.bilibili.lib.neuron.internal.util.brief
import com.bilibili.lib.neuron.util.Logger
import com.bilibili.lib.neuron.util.NeuronRuntimeHelper
import com.bilibili.xpref.Xpref
import localserver.BiliLibEndpoints
import localserver.StandInServer
import okhttp3.OkHttpClient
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
class NeuronsTest {
    private val server = StandInServer.start()

    private val delegate = object : NeuronRuntimeHelper.Delegate {
        override fun getPid() = 1
        override fun getBuvid() = "buvid"
        override fun getChannel() = "test"
        override fun getMid() = "9"
        override fun getAppVersion() = "1.0"
        override fun getAppVersionCode() = 1
        override fun getNet() = 2
        override fun getOid() = ""
        override fun getFts() = 0L
        override fun getFawkesAppKey() = "key"
        override fun getInternalVersionCode() = 1
        override fun getProcessName() = "main"
        override fun getOkHttpClient() = OkHttpClient()
        override fun hasIndependentProcess() = true
        override fun muteLog() = false
        override fun debug() = true
        override fun getLogger(): Logger? = null
        override fun getBuildId() = "0"
        // Any other policy gets null, so BATCH uses the built-in host that policyAndHost checks.
        override fun customHost(policy: Int) = when (policy) {
            FORCE -> server.baseUrl() + "/congested"
            TIMED -> server.baseUrl() + "/log/timed"
            else -> null
        }
    }

    @Before
    fun setUp() {
        server.register("/congested") { StandInServer.Reply.status(503, "busy") }
        Neurons.initialize(RuntimeEnvironment.getApplication(), delegate)
    }

    @Test
    fun policyAndHost() {
        val event = NeuronEvent("002980", "any.event", 1, mapOf("k" to "v"), true)
        // A true first argument gives FORCE for this event. With false, the event with ID "002980"
        // and the trailing true flag gets TIMED, while the event built without them gets BATCH.
        assertEquals(FORCE, policy(true, event))
        assertEquals(TIMED, policy(false, event))
        assertEquals(BATCH, policy(false, NeuronEvent("001", "x", 2, mapOf())))
        // brief lists each event as its name, its number, its map rendered as JSON, and a trailing
        // marker, all inside brackets.
        assertEquals("[{any.event,1,[{\"k\":\"v\"}],hp}]", brief(event))
        assertEquals(server.baseUrl() + "/log/timed", host(TIMED))
        assertEquals("report.example/log/pbmobile/unrealtime?android", host(BATCH))
    }

    @Test
    fun congestedReplyBacksOffAndReachesWatcher() {
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        Xpref.getDefaultSharedPreferences(app).edit().putBoolean("sp_key_argus_function_enabled", true).commit()
        val results = ArrayList<ConsumeResult>()
        NeuronWatcher.addObserver(object : NeuronWatcher.MainProcessObserver {
            override fun onConsumed(result: ConsumeResult, pid: Int) {
                results.add(result)
            }
        })
        // The current back-off values are saved first, so the later asserts compare against them
        // instead of assuming defaults.
        val interval = TrafficPolicy.interval
        val packageSize = TrafficPolicy.packageSize

        // The event is forced, so its upload goes to the /congested host and gets the 503.
        Neurons.track(true, "click", mapOf("a" to "b")) { true }
        // Reporting happens off the test thread. The loop polls for up to 10 seconds and idles the
        // main looper each time, so callbacks posted there can run.
        val deadline = System.currentTimeMillis() + 10_000
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, results.size)
        assertFalse(results[0].success)
        assertEquals(503, results[0].code)
        // One 503 must add at least 5000 ms to the interval and shrink the package size; an
        // interval of 1000 would have to reach at least 6000.
        assertTrue(TrafficPolicy.interval >= interval + 5000)
        assertTrue(TrafficPolicy.packageSize < packageSize)
        // Because the only upload was answered with 503, no "click" event may appear among the
        // events the endpoint stored.
        assertEquals(0, BiliLibEndpoints.EVENTS.count { it.optString("event_id") == "click" })
    }
}

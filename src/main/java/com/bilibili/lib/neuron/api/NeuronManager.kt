/*
 * Queues tracked events by policy and posts them as JSON batches over HTTP from one daemon thread.
 * track drops events before init or when sample returns false, hands FORCE events straight to that
 * thread, and appends all others to their policy's pending list. A task that reschedules itself
 * drains BATCH every round and TIMED every TrafficPolicy.timed()-th round, each time taking a
 * slice limited by count and bytes. consume posts a slice, reports congestion to TrafficPolicy,
 * puts failed events back at the head of a queue and notifies NeuronWatcher.
 */
package com.bilibili.lib.neuron.api

import android.content.Context
import com.bilibili.lib.foundation.util.sGlobalGson
import com.bilibili.lib.neuron.internal.consumer.ConsumeResult
import com.bilibili.lib.neuron.internal.model.BATCH
import com.bilibili.lib.neuron.internal.model.FORCE
import com.bilibili.lib.neuron.internal.model.NeuronEvent
import com.bilibili.lib.neuron.internal.model.TIMED
import com.bilibili.lib.neuron.internal.model.policyString
import com.bilibili.lib.neuron.internal.policy.policy
import com.bilibili.lib.neuron.internal.traffic.TrafficPolicy
import com.bilibili.lib.neuron.internal.traffic.host
import com.bilibili.lib.neuron.internal.util.NeuronLog
import com.bilibili.lib.neuron.internal.util.brief
import com.bilibili.lib.neuron.util.NeuronRuntimeHelper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * 事件收集与上报：实时事件立即上报，批量事件按 [TrafficPolicy.interval] 轮询上报，
 * 定时事件每 [TrafficPolicy.timed] 轮上报一次。失败的事件放回队列等下一轮。
 */
class NeuronManager private constructor() {

    @Volatile
    var testing: Boolean = false

    /**
     * There is one list per policy value, indexed by that value. pending itself is the lock for
     * all of them.
     */
    private val pending = Array(3) { ArrayList<NeuronEvent>() }
    /**
     * sn numbers events in track order across the process, starting at 1.
     */
    private val sn = AtomicLong()
    /**
     * rounds is only touched on the executor thread, so it needs no lock.
     */
    private var rounds = 0
    private val executor = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "neuron-consumer").apply { isDaemon = true }
    }
    private val helper get() = NeuronRuntimeHelper.getInstance()

    fun isTesting(): Boolean = testing

    fun init(context: Context, delegate: NeuronRuntimeHelper.Delegate) {
        val first = !helper.isInitialized
        helper.init(context, delegate)
        NeuronLog.bindLogger(delegate.debug(), delegate.muteLog(), delegate.getLogger())
        // Scheduling only on the first init keeps a single polling chain, even when init is called
        // again.
        if (first) schedule()
    }

    fun track(force: Boolean, logId: String, eventId: String, extend: Map<String, String>, sample: () -> Boolean) {
        if (!helper.isInitialized) {
            NeuronLog.w(TAG, "Drop $eventId: not initialized.")
            return
        }
        // sample runs on the caller's thread, and only once initialization is done.
        if (!sample()) return
        // extend is copied, so later changes by the caller do not reach the queued event.
        val event = NeuronEvent(logId, eventId, sn.incrementAndGet(), HashMap(extend), force)
        val policy = policy(force, event)
        NeuronLog.d(TAG) { "Track ${policyString(policy)} ${brief(event)}" }
        if (policy == FORCE) {
            executor.execute { consume(FORCE, listOf(event)) }
        } else synchronized(pending) {
            pending[policy].add(event)
        }
    }

    private fun schedule() {
        // The task reschedules itself in finally, so a failing round does not stop polling.
        // interval is read again each time, so a change takes effect on the next round.
        executor.schedule({
            try {
                consume(BATCH, take(BATCH))
                // Example: if timed() returns 5, TIMED is drained on rounds 5, 10, 15 and so on.
                if (++rounds % TrafficPolicy.timed() == 0) consume(TIMED, take(TIMED))
            } catch (e: Exception) {
                NeuronLog.e(TAG, "consume", e)
            } finally {
                schedule()
            }
        }, TrafficPolicy.interval, TimeUnit.MILLISECONDS)
    }

    // 按批量条数和单包字节数取出一包
    private fun take(policy: Int): List<NeuronEvent> = synchronized(pending) {
        val queue = pending[policy]
        var bytes = 0
        var n = 0
        // Only the JSON length of each event's extend map counts toward the byte limit, and the
        // first event is always taken. Example: batchSize 3, packageSize 100 and lengths 60, 50
        // give bytes 110 at the second event, so one event is taken.
        while (n < queue.size && n < TrafficPolicy.batchSize) {
            bytes += sGlobalGson.toJson(queue[n].mExtend).length
            if (n > 0 && bytes > TrafficPolicy.packageSize) break
            n++
        }
        // The slice is copied before it is cleared from the queue, and both happen under the lock.
        ArrayList(queue.subList(0, n)).also { queue.subList(0, n).clear() }
    }

    /**
     * 上报一包事件。HTTP 429/503 视为拥堵，交给 [TrafficPolicy] 退避。
     */
    internal fun consume(policy: Int, events: List<NeuronEvent>): ConsumeResult? {
        // An empty slice makes no request and returns null, so rounds with empty queues cost
        // nothing.
        if (events.isEmpty()) return null
        val delegate = helper.requireDelegate()
        val url = host(policy).let { if (it.contains("://")) it else "https://$it" }
        val body = sGlobalGson.toJson(mapOf(
            "app" to mapOf(
                "pid" to delegate.getPid(), "buvid" to delegate.getBuvid(), "mid" to delegate.getMid(),
                "channel" to delegate.getChannel(), "version" to delegate.getAppVersion(),
                "version_code" to delegate.getAppVersionCode(), "net" to delegate.getNet(),
                "oid" to delegate.getOid(), "process" to delegate.getProcessName(),
            ),
            "events" to events.map {
                mapOf("log_id" to it.mLogId, "event_id" to it.mEventId, "sn" to it.sn,
                    "ctime" to it.mCTime, "extended_fields" to it.mExtend)
            },
        ))
        // A new OkHttpClient is used when the delegate supplies none.
        val client = delegate.getOkHttpClient() ?: OkHttpClient()
        // A network error becomes code -1, which counts as a failure but not as congestion.
        val code = try {
            client.newCall(Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body))
                .build()).execute().use { it.code() }
        } catch (e: Exception) {
            NeuronLog.w(TAG, "Upload failed: $e")
            -1
        }
        // Every attempt updates TrafficPolicy, passing true only for 429 or 503.
        TrafficPolicy.update(code == 429 || code == 503)
        val success = code in 200..299
        // Failed events go back to the front of their queue, with FORCE events going into BATCH.
        // They are retried first on the next round and keep their original sn.
        if (!success) synchronized(pending) {
            pending[if (policy == FORCE) BATCH else policy].addAll(0, events)
        }
        NeuronLog.d(TAG) { "Consumed ${policyString(policy)} ${events.size} events, code=$code" }
        // Observers hear about every non-empty attempt, whether it succeeded or failed.
        return ConsumeResult(policy, events.size, success, code).also { NeuronWatcher.notifyObservers(it) }
    }

    companion object {
        private const val TAG = "neuron.manager"
        private val INSTANCE = NeuronManager()

        @JvmStatic
        fun getInstance(): NeuronManager = INSTANCE
    }
}

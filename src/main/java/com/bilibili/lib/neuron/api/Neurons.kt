/*
 * Entry points for event reporting. Each method fixes a log id and, where needed, an event id and
 * a force flag, then passes the event to the shared NeuronManager. trackT and report put rate
 * sampling through sampled in front of the caller's own check.
 */
package com.bilibili.lib.neuron.api

import android.content.Context
import com.bilibili.lib.neuron.util.NeuronRuntimeHelper
import java.util.Random

/**
 * 事件上报入口。sample 为采样判断，返回 false 的事件不上报；sampleRate 为 N 时约每 N 条保留一条。
 */
object Neurons {
    private const val LOG_ID_TRACK = "track"
    private const val LOG_ID_TECH = "tech"
    private const val LOG_ID_SETUP = "setup"
    private const val LOG_ID_NET = "net"
    private const val LOG_ID_CRASH = "crash"

    private val random = Random()
    private val manager get() = NeuronManager.getInstance()

    @JvmStatic
    fun initialize(context: Context, delegate: NeuronRuntimeHelper.Delegate) {
        manager.init(context, delegate)
    }

    @JvmStatic
    fun track(force: Boolean, eventId: String, extend: Map<String, String>, sample: () -> Boolean) {
        manager.track(force, LOG_ID_TRACK, eventId, extend, sample)
    }

    @JvmStatic
    fun trackT(force: Boolean, eventId: String, extend: Map<String, String>, sampleRate: Int, sample: () -> Boolean) {
        // The rate check runs first, so sample is never called for an event the rate has already
        // dropped.
        manager.track(force, LOG_ID_TECH, eventId, extend) { sampled(sampleRate) && sample() }
    }

    @JvmStatic
    fun trackSetup(extend: Map<String, String>, sample: () -> Boolean) {
        manager.track(false, LOG_ID_SETUP, "app.setup", extend, sample)
    }

    @JvmStatic
    fun trackNet(extend: Map<String, String>, sample: () -> Boolean) {
        manager.track(false, LOG_ID_NET, "infra.net", extend, sample)
    }

    @JvmStatic
    fun trackCrash(extend: Map<String, String>, sample: () -> Boolean) {
        // Crash events are always forced and sent without waiting for a batch round.
        manager.track(true, LOG_ID_CRASH, "infra.app.crash", extend, sample)
    }

    /**
     * eventType 作为日志类型；网络不可用时 (networkAccessibility 为 false) 不立即上报，留待批量。
     */
    @JvmStatic
    fun report(force: Boolean, eventType: Int, eventId: String, extend: Map<String, String>,
               sourceType: String, sampleRate: Int, networkAccessibility: Boolean) {
        // source_type is added to a new copy of extend and overrides any existing key with that
        // name.
        manager.track(force && networkAccessibility, eventType.toString(), eventId,
            extend + ("source_type" to sourceType)) { sampled(sampleRate) }
    }

    /**
     * Rates of 1 or below, 0 and negatives included, keep every event, and the short-circuit keeps
     * nextInt from getting a bound that would throw. Rate 4 keeps an event when nextInt(4) returns
     * 0.
     */
    private fun sampled(rate: Int) = rate <= 1 || random.nextInt(rate) == 0
}

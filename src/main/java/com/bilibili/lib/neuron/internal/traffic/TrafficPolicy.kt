/*
 * Keeps the adaptive upload pacing: the polling interval, the size limit for one package and the
 * batch size, all read from the runtime helper's config when the object is first used. Callers
 * read interval, packageSize and batchSize, and report congestion through update(). A congested
 * report sets the package limit to the restricted size, lengthens the interval and halves the
 * batch size. No code here resets these values to their configured starting points. timed() turns
 * the timed-report period into a number of polling ticks.
 */
package com.bilibili.lib.neuron.internal.traffic

import com.bilibili.lib.neuron.api.NeuronManager
import com.bilibili.lib.neuron.internal.util.NeuronLog
import com.bilibili.lib.neuron.util.NeuronRuntimeHelper
import java.util.Random

/**
 * 流量管理策略控制器
 */
internal object TrafficPolicy {

    //当前轮询间隔 ms
    private var currentInterval: Long

    //轮询间隔 ms
    private val mConfigInterval: Long = NeuronRuntimeHelper.getInstance().run { pollingInterval() * 1000L }

    //最大轮询间隔 ms
    private val mConfigMaxInterval: Long = NeuronRuntimeHelper.getInstance().run { maxInterval() * 1000L }

    //最大批量包大小
    private val mConfigBatchSize: Int = NeuronRuntimeHelper.getInstance().batchSize()

    //最大单包大小 bytes
    private val mConfigPackageSize: Int = NeuronRuntimeHelper.getInstance().packageSize()

    //最大受限包大小 bytes
    private val mConfigRestrictedPackageSize: Int = NeuronRuntimeHelper.getInstance().restrictedPackageSize()

    //最大批量包小程度，congestion recovery 时
    private val mConfigBatchRecoverSize: Int = NeuronRuntimeHelper.getInstance().batchRecoverSize()

    //当前包大小限制
    private var currentPackageSize: Int = mConfigPackageSize

    //当前批量包大小
    private var currentBatchSize: Int = mConfigBatchSize

    //成功率
    private val mConfigSuccessRate: Int = NeuronRuntimeHelper.getInstance().successRate()

    //轮询间隔随机增量上限 ms
    private val mRandomBound = (mConfigInterval / 2).toInt()

    //debug 状态
    private val mDebug = NeuronRuntimeHelper.getInstance().debug()

    /**
     * currentInterval has no initializer, so it must be assigned here; the config fields above are
     * already set because they are declared before this block.
     */
    init {
        currentInterval = mConfigInterval
        NeuronLog.i("neuron.traffic", "Traffic policy initial interval=$interval, batchSize=$batchSize")
    }

    /**
     * 获得发送事件轮询的下次间隔
     */
    val interval: Long
        get() = when {
            // update() reads this getter, so in testing mode each congested call restarts its
            // calculation from 1000 ms.
            NeuronManager.getInstance().isTesting() -> 1000L
            else -> currentInterval
        }

    val packageSize: Int
        get() = currentPackageSize

    val batchSize: Int
        get() = currentBatchSize

    /**
     * 根据拥堵状态来调整策略
     * @param congestion 当前上报是否拥堵
     */
    fun update(congestion: Boolean) {
        // A report without congestion leaves every value as it is.
        if (!congestion) return

        //重制合流策略
        if (congestion) {
            currentPackageSize = mConfigRestrictedPackageSize
        }

        //拥堵越重，提升轮训间隔越量
        if (interval < mConfigMaxInterval) {
            // Example: a 5 s config gives mRandomBound 2500, so from 5000 ms one congested call
            // gives 10000 plus a random 0 to 2499 ms. The cap is checked only before the step, so
            // the result can go past mConfigMaxInterval by up to one step plus jitter.
            currentInterval = interval + mConfigInterval //逐渐提升到最高轮训间隔
            val bound = Random().nextInt(mRandomBound)
            currentInterval = interval + bound
        }

        //重制合流策略
        if (currentBatchSize > mConfigBatchRecoverSize)
            // Halves once per congested call, e.g. 100, 50, 25, until it is no longer above
            // mConfigBatchRecoverSize.
            currentBatchSize /= 2

        NeuronLog.w("neuron.traffic", "Traffic policy updated by congestion interval=$interval, batchSize=$currentBatchSize, packageSize=$currentPackageSize")
    }

    /**
     * 预定时间 10 s
     *
     * @return 定时发送的周期倍率
     */
    fun timed(): Int {
        return try {
            // Integer division, e.g. 10000 / 3000 = 3 ticks. If the interval is longer than the
            // period the result is 0, so 1 is returned; a zero divisor throws, is caught, and also
            // gives 1.
            val count = (timedInterval() / interval).toInt()
            if (count > 0) count else 1
        } catch (e: Exception) {
            NeuronLog.e("neuron.traffic", e.toString())
            1
        }
    }

    /**
     * A missing or non-numeric helper value falls back to 10 seconds; the result is in
     * milliseconds.
     */
    private fun timedInterval() = (NeuronRuntimeHelper.getInstance().timedInterval()?.toIntOrNull() ?: 10) * 1000L

}

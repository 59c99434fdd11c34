/*
 * Relays consume results to registered MainProcessObserver listeners through a broadcast.
 * notifyObservers(result) does not call the observers directly: it sends an explicit broadcast to
 * this receiver inside the app's own package, carrying the type, the result and the sender's pid.
 * It sends only when the app is debuggable and a stored preference flag is true. onReceive unpacks
 * the result and calls each observer registered in the receiving process. Observers live in a
 * lazily created CopyOnWriteArraySet in the companion object, so adding or removing one during a
 * dispatch does not disturb the loop.
 */
package com.bilibili.lib.neuron.api

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Parcelable
import com.bilibili.lib.neuron.internal.consumer.ConsumeResult
import com.bilibili.lib.neuron.internal.util.NeuronLog
import com.bilibili.lib.neuron.util.NeuronRuntimeHelper
import com.bilibili.xpref.Xpref
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 监听 Neuron 核心事件，比如上报任务的调度
 */
class NeuronWatcher : BroadcastReceiver() {

    @Retention(AnnotationRetention.RUNTIME)
    private annotation class MessageType

    /**
     * 当主进程为观察者提供事件
     */
    interface MainProcessObserver {

        fun onConsumed(result: ConsumeResult, pid: Int)
    }

    override fun onReceive(context: Context, intent: Intent) {
        NeuronLog.d(TAG, "onReceive")
        // If the extra is missing, the pid defaults to 0.
        val messengerPid = intent.getIntExtra(KEY_PID, 0)
        val type = intent.getIntExtra(KEY_TYPE, 0)
        when(type) {
            TYPE_CONSUMED -> {
                // Only consumed events are handled and other types are ignored. requireNotNull
                // throws when the data extra is absent, and the cast fails if the extra holds
                // another Parcelable.
                val result = requireNotNull(intent.getParcelableExtra<Parcelable>(KEY_DATA)) as ConsumeResult
                for (observer in observers) {
                    observer.onConsumed(result, messengerPid)
                }
            }
        }
    }

    companion object {
        private const val TAG = "neuron.watcher"

        private const val KEY_TYPE = "type"
        private const val KEY_DATA = "data"
        private const val KEY_PID = "pid"
        private const val TYPE_SCHEDULED = 1
        private const val TYPE_CONSUMED = 2

        private const val SP_KEY_ARGUS_FUNCTIONAL_ENABLED = "sp_key_argus_function_enabled"

        private val observers by lazy { CopyOnWriteArraySet<MainProcessObserver>() }

        private fun isDebugMode(context: Context) =
            context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        private fun notifyObservers(@MessageType type: Int, value: Parcelable) {

            NeuronLog.d(TAG, "notifyObservers")

            val helper = NeuronRuntimeHelper.getInstance()
            val context = helper.context
            //Debug + Argus 功能开启 才被使用
            val enable = context.applicationContext
                    ?.run { Xpref.getDefaultSharedPreferences(this).getBoolean(SP_KEY_ARGUS_FUNCTIONAL_ENABLED, false) }
                    ?: false
            // Both conditions must hold; otherwise nothing is sent and no observer hears about the
            // result.
            if (isDebugMode(context) && enable) {
                val action = "${context.packageName}.action.NEURON_WATCHER"
                val intent = Intent(action).apply {
                    putExtra(KEY_TYPE, type)
                    putExtra(KEY_DATA, value)
                    putExtra(KEY_PID, android.os.Process.myPid())
                    setPackage(context.packageName)
                    // Setting the class makes the intent explicit, so only this receiver gets it.
                    setClass(context, NeuronWatcher::class.java)
                }

                // A failed send is logged and swallowed, so the reporting caller is not
                // interrupted.
                try {
                    context.sendBroadcast(intent)
                } catch (e: Throwable) {
                    NeuronLog.e(TAG, "sendBroadcast", e)
                }
            }
        }

        @JvmStatic
        fun addObserver(observer: MainProcessObserver) {
            observers.add(observer)
        }

        @JvmStatic
        fun removeObserver(observer: MainProcessObserver) {
            observers.remove(observer)
        }

        @JvmStatic
        fun notifyObservers(result: ConsumeResult) {
            notifyObservers(TYPE_CONSUMED, result)
        }
    }
}
